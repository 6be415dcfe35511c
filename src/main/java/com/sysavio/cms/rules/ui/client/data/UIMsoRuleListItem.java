/*
 * Rule list entry that holds a set of MSOs instead of sites, adding them to the shared rule list
 * item fields.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.ArrayList;
import java.util.Set;

public class UIMsoRuleListItem extends UIRuleListItem{

	private Set<UiMso> msos;
	
	/**
	 * Leaves msos null until setMsos is called.
	 */
	public UIMsoRuleListItem() {}

	public UIMsoRuleListItem(int id, String name, boolean enabled,
			Set<UiMso> msos, String updateDate, String uuid) {
		// An MSO item carries MSOs, so the site list passed up is empty.
		super(id, name, enabled, new ArrayList<UISite>(), updateDate, uuid);
		setMsos(msos);
	}
	
	public Set<UiMso> getMsos() {
		return msos;
	}
	/**
	 * Stores the caller's set itself, so later changes to it show here.
	 */
	public void setMsos(Set<UiMso> msos) {
		this.msos = msos;
	}
}
