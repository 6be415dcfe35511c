package com.ericsson.cms.sites.core;

import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Manages the site copies of titles (JNDI cms/SiteTitleManager/local).
 */
@Local
public interface ISiteTitleManager {

	/** Creates the site copy of a master title for a distribution site. */
	Title createSiteCopy(Long titleId, int siteId);

	void deleteTitle(Long siteTitleId);

	void deleteTitle(Long siteTitleId, Boolean forceDelete);

	/** Purges the site copies of a master title; answers per site title id what happened. */
	Map<Long, String> purgeSiteTitles(Long masterTitleId);

	/** How many of the given master titles are targeted to the site. */
	Long getTargetedTitlesCount(Set<Long> masterTitleIds, Integer siteId);

	void notifyOfferTargetEvent(Long workOrderId, Long offerId, Integer siteId, String eventType);
}
