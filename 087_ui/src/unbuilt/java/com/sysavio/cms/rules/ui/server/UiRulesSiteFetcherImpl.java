/*
 * Serves the site tree for the rules UI as a remote service. getSites checks the view permission
 * and then calls getSitesHelper, which reads the top-level sites from the site manager and
 * converts them into nested UISite objects through the recursive siteConverter. The site manager
 * is looked up once in the constructor. If that lookup throws, the field is set to null and
 * getSitesHelper returns an empty list.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcher;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.server.util.LocalizedUtil;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class UiRulesSiteFetcherImpl implements UiRulesSiteFetcher,
		NeptuneRemoteService {

	private static final Logger logger = Logger.getLogger(UiRulesSiteFetcherImpl.class);

	/**
	 * Looked up as the object is created, outside the constructor's try block, so this lookup has
	 * no null fallback like the site manager's.
	 */
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance(
			"cms/AuthorizationService/local", IAuthorizationService.class);
	
	/**
	 * Null when the constructor's lookup threw; getSitesHelper tests for null before using it.
	 */
	private ISiteManager siteManager;
	
	public UiRulesSiteFetcherImpl(){
    	try {
    		siteManager = InjectionUtil.injectInstance(
    				"cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			siteManager = null;
			logger.warn("Could locate site service within rules component.", e);
		}
	}
	
	@Override
	public List<UISite> getSites() throws NeptuneException {

		// The permission is checked before any site access, so a caller without it gets the
		// localized exception and the site manager is never called.
		boolean isAuthorized = authorizationService
				.isAuthorized("RulesManagement_View");

		if (!isAuthorized) {
			throw new NeptuneException(
					LocalizedUtil.noRuleViewPermissionMessage());
		}

		return getSitesHelper();
	}


	@Transactional
	public List<UISite> getSitesHelper(){
		// No site service available: nothing to list
		if (siteManager == null) {
			return new ArrayList<UISite>();
		}

		List<UISite> sites = new ArrayList<UISite>();

		// Only top-level sites are fetched here; their descendants are reached through
		// siteConverter's recursion into logical-site children.
		Collection<Site> siteData = siteManager.getTopLevelSites();
		
		siteConverter(sites, siteData);
		return sites;
	}

	
	public Site getSiteById(int siteId){
		return siteManager.getSite(siteId);
	}
	
	/**
	 * Recursively converts sites to UI sites, descending into the children of logical sites
	 * 
	 * @param uiSites
	 * @param sites
	 */
	private void siteConverter(List<UISite> uiSites, Collection<Site> sites){

		// Sites that are neither distribution nor logical sites are skipped. A logical site is
		// added before its children are converted, and the children go into that UISite's own
		// child list, so the output keeps the source nesting.
		for (Site s : sites) {
			if (s instanceof DistributionSite) {
				DistributionSite ds = (DistributionSite) s;
				uiSites.add(new UISite(ds.getId(), ds.getName(),
						SiteType.DISTRIBUTION, ds.isActive()));
			} else if (s instanceof LogicalSite) {
				LogicalSite ls = (LogicalSite) s;
				UISite uiSite = new UISite(ls.getId(), ls.getName(),
						SiteType.LOGICAL, ls.isActive());
				uiSites.add(uiSite);
				if (ls.getSiteChildren() != null)
					siteConverter(uiSite.getChildren(), ls.getSiteChildren());
			}
		} 
	}
	@Override
	public String getRelativePath() {
		// Relative path this service reports through getRelativePath.
		return "service/rules/uiRulesSiteFetcher";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

}
