package com.ericsson.cms.sites.dependency;

import java.util.List;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.DistributionSite;

/**
 * Keeps the graph of the "depends on" links between distribution sites
 * (JNDI cms/SitesDepCacheService/local).
 */
@Local
public interface ISitesDepCacheService {

	/** Updates the links of the site in the graph (or removes the site when removed is set). */
	void updateSitesGraph(DistributionSite site, boolean removed);

	/** The sites that the site may not depend on: itself and those that depend on it. */
	List<Integer> getNonUsableSitesForDependOn(Integer siteId);

	/** Whether every site that the given sites depend on is among them. */
	boolean areAllDependencySitesSelected(List<Integer> siteIds);
}
