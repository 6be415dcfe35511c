package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The sites a title was targeted to, split into active and inactive ones.
 */
public class TargetResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<Site> activeSites = new HashSet<Site>();
	private final Set<Site> inactiveSites = new HashSet<Site>();

	public Set<Site> getActiveSites() {
		return activeSites;
	}

	public Set<Site> getInactiveSites() {
		return inactiveSites;
	}
}
