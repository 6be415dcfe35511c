package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * A site that follows the deployment of titles that its parent distribution sites distributed.
 */
public class TrackingSite extends Site {

	private static final long serialVersionUID = 1L;

	private Integer alertDelayPeriod;

	@Override
	public SiteType getType() {
		return SiteType.TRACKING;
	}

	public Integer getAlertDelayPeriod() {
		return alertDelayPeriod;
	}

	public void setAlertDelayPeriod(Integer alertDelayPeriod) {
		this.alertDelayPeriod = alertDelayPeriod;
	}

	/** The distribution sites this site tracks. */
	public Set<DistributionSite> getParents() {
		Set<DistributionSite> parents = new HashSet<DistributionSite>();
		for (Site parent : getSiteParents()) {
			if (parent instanceof DistributionSite) {
				parents.add((DistributionSite) parent);
			}
		}
		return parents;
	}
}
