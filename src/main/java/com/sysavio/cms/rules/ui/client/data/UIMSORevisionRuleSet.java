/*
 * Rule set that also carries a list of MSOs.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UIMSORevisionRuleSet extends UIRuleSet {
	private List<UiMso> msos;

	public List<UiMso> getMsos() {
		return msos;
	}

	public void setMsos(List<UiMso> msos) {
		this.msos = msos;
	}
	
	/**
	 * Builds a fresh set of the MSO ids, empty for a null or empty list; duplicate ids appear
	 * once.
	 */
	public Set<Integer> getMsoIds() {
		Set<Integer> msoIds = new HashSet<Integer>();
		if (msos == null || msos.isEmpty()) return msoIds;
		for (UiMso uiMso : msos) {
			msoIds.add(uiMso.getId());
		}
		return msoIds;
	}
}
