/*
 * Gives the rules UI its lists of sites and MSOs, after checking that the caller has the
 * RulesManagement_View permission. getSites runs the check and then calls getSitesHelper, which
 * takes the top-level sites and has siteConverter turn them into a UISite tree by descending
 * through logical sites' children. getMsos runs the same check and maps each MSO to its id and
 * name. The managers are looked up by name. Only the site manager's lookup is guarded, and if it
 * fails, site fetches return an empty list.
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

	
	
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

	private IMSOManager msoManager = (IMSOManager)com.sysavio.neptune.util.InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
	private ISiteManager siteManager;

	/**
	 * A failed site manager lookup is caught and logged, leaving siteManager null, so the service
	 * still builds.
	 */
	public UiRulesSiteFetcherImpl() {

		try {
			this.siteManager = (ISiteManager) com.sysavio.neptune.util.InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			this.siteManager = null;
			logger.warn("Could locate site service within rules component.", e);
		}

	}

	@Override
	public List<UISite> getSites() throws NeptuneException {

		// The check runs before the helper is called, so an unauthorized caller gets a
		// NeptuneException and no site data is read.
		if (!this.authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}

		return getSitesHelper();
		
	}

	@Transactional
	public List<UISite> getSitesHelper() {
		List<Site> sites = null;
		
		// A null manager means the constructor's lookup failed, so callers get an empty list
		// rather than an exception.
		if (this.siteManager == null) {
			return new ArrayList<UISite>();
		}
		
		
		sites = this.siteManager.getTopLevelSites();
		List<UISite> uiSites = new ArrayList<UISite>();

		siteConverter(uiSites, sites);
		

		return uiSites;

	}

	/**
	 * Appends to the given list, which in nested calls is a logical site's children list, so the
	 * result keeps the source tree's shape. Distribution sites are added as leaves, and sites of
	 * any other type are skipped along with their children.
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
				// With null children, the logical site keeps whatever children list UISite was
				// constructed with.
				if (ls.getSiteChildren() != null) {
					siteConverter(uiSite.getChildren(), ls.getSiteChildren());
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath() {
		return "service/rules/uiRulesSiteFetcher";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}
	
	@Transactional
	@Override
	public List<UiMso> getMsos() throws NeptuneException {
		
		if (!this.authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(NO_PERMISSION);
		}
		
		List<UiMso> uiMsos = new ArrayList<UiMso>();
		
		// The result keeps the manager's order, and each entry carries only the id and name.
		List<MSO> msos = this.msoManager.getAllMSOs();
		
		for (MSO mso : msos) {
			uiMsos.add(new UiMso(mso.getId(), mso.getMsoName()));
		}
		
		return uiMsos;
	}
	
	

}
