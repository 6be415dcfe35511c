package com.ericsson.cms.sites.core.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * A site that groups distribution sites: targeting a title to it targets its children.
 */
public class LogicalSite extends Site {

	private static final long serialVersionUID = 1L;

	@Override
	public SiteType getType() {
		return SiteType.LOGICAL;
	}

	/** The distribution sites under this site. */
	public Set<DistributionSite> getChildren() {
		Set<DistributionSite> children = new HashSet<DistributionSite>();
		for (Site child : getSiteChildren()) {
			if (child instanceof DistributionSite) {
				children.add((DistributionSite) child);
			}
		}
		return children;
	}
}
