package com.ericsson.cms.sites.core;

import java.util.List;

import javax.ejb.Local;
import java.util.Map;

import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;

/**
 * A cache of the sites, for lookups that should not reach the database
 * (JNDI cms/cms_sites_impl/SitesCacheService).
 */
@Local
public interface ISitesCacheService {

	SiteCachable getSite(Integer siteId);

	Map<SiteType, List<SiteCachable>> getAllSiteTypeMap();
}
