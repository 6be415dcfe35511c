package com.sysavio.cms.rules.ui.client.data;

import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.ArrayList;
import java.util.Set;

public class UIMsoRuleListItem extends UIRuleListItem{

	private Set<UiMso> msos;
	
	public UIMsoRuleListItem() {}

	public UIMsoRuleListItem(int id, String name, boolean enabled,
			Set<UiMso> msos, String updateDate, String uuid) {
		// The event list passed up is always empty, so items built here start with no UIEvent
		// entries.
		super(id, name, enabled, new ArrayList<UIEvent>(), updateDate, uuid);
		setMsos(msos);
	}
	
	public Set<UiMso> getMsos() {
		return msos;
	}
	public void setMsos(Set<UiMso> msos) {
		this.msos = msos;
	}
}
