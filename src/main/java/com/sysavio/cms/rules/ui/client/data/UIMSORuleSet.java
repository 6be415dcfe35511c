package com.sysavio.cms.rules.ui.client.data;

import java.util.HashSet;
import java.util.Set;

/**
 * A rule set of the MSOOVERRIDE package: it applies to MSOs, given by id, instead of sites.
 */
public class UIMSORuleSet extends UIRuleSet {

	private Set<Integer> msoIds = new HashSet<Integer>();

	public Set<Integer> getMsoIds() {
		return msoIds;
	}

	public void setMsoIds(Set<Integer> msoIds) {
		this.msoIds = msoIds;
	}
}
