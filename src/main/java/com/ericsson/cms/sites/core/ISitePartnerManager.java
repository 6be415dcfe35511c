package com.ericsson.cms.sites.core;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;

/**
 * Manages the partners that sites stand for (JNDI cms/SitePartnerManager/local).
 */
@Local
public interface ISitePartnerManager {

	/** The partner of a site. */
	SitePartner get(Integer siteId) throws SiteNotFoundException;

	Site getSiteByContextId(Long contextId);

	void createPartnerForSite(Integer siteId, SitePartner partner);
}
