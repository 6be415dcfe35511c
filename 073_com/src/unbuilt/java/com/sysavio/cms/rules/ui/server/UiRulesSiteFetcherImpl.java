/*
 * Serves the rules UI with a tree of sites and a flat list of MSOs, each call first checking the
 * "RulesManagement_View" right and throwing NeptuneException without it. The constructor looks up
 * the authorization, MSO and site services by name. getSites delegates to getSitesHelper, which
 * converts the top-level sites into UISite objects through the recursive siteConverter. getMsos
 * maps each MSO to a UiMso carrying its id and name.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcher;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class UiRulesSiteFetcherImpl implements UiRulesSiteFetcher, NeptuneRemoteService {
	private static final String NO_PERMISSION = "You are not authorized to view this data.";
	private static final Logger logger = Logger.getLogger(UiRulesSiteFetcherImpl.class);
	private IAuthorizationService authorizationService;
	private ISiteManager siteManager;
	private IMSOManager msoManager;

	public UiRulesSiteFetcherImpl() {
		authorizationService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
		msoManager = (IMSOManager) InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
		try {
			// Only this lookup is caught, so a missing site service leaves siteManager null rather
			// than failing construction, while a failed authorization or MSO lookup still
			// propagates.
			siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			siteManager = null;
			logger.warn("Could locate site service within rules component.", e);
		}
	}

	@Override
	public List<UISite> getSites() throws NeptuneException {
		// VALIDATE PERMISSION
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}
		return getSitesHelper();
	}

	@Transactional
	public List<UISite> getSitesHelper() {
		// A null siteManager comes from the failed lookup in the constructor; callers then see an
		// empty list instead of an error.
		if (siteManager == null) {
			return new ArrayList<UISite>();
		}

		Collection<Site> sites = siteManager.getTopLevelSites();
		List<UISite> result = new ArrayList<UISite>();

		siteConverter(result, sites);
		return result;
	}

	/**
	 * Appends converted sites to uiSites: a distribution site becomes a leaf, a logical site also
	 * gets its children converted into its own UISite's children list, and any other Site subtype
	 * is skipped along with its subtree.
	 */
	private void siteConverter(List<UISite> uiSites, Collection<Site> sites) {
		for (Site s : sites) {
			if (s instanceof DistributionSite) {
				DistributionSite ds = (DistributionSite) s;
				uiSites.add(new UISite(ds.getId().intValue(), ds.getName(), SiteType.DISTRIBUTION, ds.isActive()));

			} else if (s instanceof LogicalSite) {
				LogicalSite ls = (LogicalSite) s;
				UISite uiSite = new UISite(ls.getId().intValue(), ls.getName(), SiteType.LOGICAL, ls.isActive());
				uiSites.add(uiSite);
				// A logical site with null children is added as a leaf, so recursion stops there.
				if (ls.getSiteChildren() != null) {
					siteConverter(uiSite.getChildren(), ls.getSiteChildren());
				}
			}
		}
	}

	@Override
	public String getRelativePath() {
		return "service/rules/uiRulesSiteFetcher";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	@Transactional
	public List<UiMso> getMsos() throws NeptuneException {
		// VALIDATE PERMISSION
		if (!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}
		List<UiMso> uiMsos = new ArrayList<UiMso>();
		List<MSO> msos = msoManager.getAllMSOs();
		// Order follows what getAllMSOs returns; an empty result yields an empty list.
		for(MSO mso : msos){
			uiMsos.add(new UiMso(mso.getId(), mso.getMsoName()));
		}
		return uiMsos;
	}
}
