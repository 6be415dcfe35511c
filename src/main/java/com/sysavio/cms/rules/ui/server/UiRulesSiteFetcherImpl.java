/*
 * Supplies the rules UI with the site tree and the list of MSOs. getSites and getMsos first
 * require the RulesManagement_View permission and otherwise throw a localized NeptuneException.
 * Sites are read as top-level sites and converted recursively: distribution sites become leaves
 * and logical sites carry their converted children. The site manager is optional. If its injection
 * fails, the constructor leaves it null and getSitesHelper then returns an empty list instead of
 * failing.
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
import com.sysavio.cms.rules.ui.server.util.LocalizedUtil;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Called from the UI to fetch the sites and MSOs available to the rules.
 */
public class UiRulesSiteFetcherImpl implements UiRulesSiteFetcher, NeptuneRemoteService {

	private static final Logger logger = Logger.getLogger(UiRulesSiteFetcherImpl.class);
    private IAuthorizationService authorizationService;
    private IMSOManager msoManager;
    /**
     * Null when the site service could not be injected, a case getSitesHelper checks for.
     */
    private ISiteManager siteManager;

	public UiRulesSiteFetcherImpl() {
        this.authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
        this.msoManager =  InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
        try {
			// Only this lookup is guarded. A failure injecting the authorization service or the
			// MSO manager escapes the constructor.
			this.siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		} catch (Exception e) {
			// The site service is not accessible
			this.siteManager = null;
			logger.warn("Could locate site service within rules component.", e);
		}
	}
	


	@Override
	public List<UISite> getSites() throws NeptuneException {
		if(!authorizationService.isAuthorized("RulesManagement_View")) {
			throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
		}
		
		// Runs only after the permission check passes, so an unauthorized caller triggers no site
		// lookup.
		return getSitesHelper();
	}

	@Transactional
	public List<UISite> getSitesHelper() {
		if(this.siteManager == null) {
			// Without a site service the UI simply receives no sites; a new empty list is returned
			// each time.
			return new ArrayList<>();
		}
		
		List<Site> sites = this.siteManager.getTopLevelSites();
		List<UISite> uiSites = new ArrayList<UISite>();
		
		this.siteConverter(uiSites, sites);
		
		return uiSites;
	}


	public Site getSiteById(int siteId) {
		return siteManager.getSite(siteId);
	}

	/**
	 * A translator to convert the site representations in a meaningful manner for the UI.
	 *
	 * @param uiSites the list to be added with converted site representations.
	 * @param sites the list of sites that require conversion.
	 */
	private void siteConverter(List<UISite> uiSites, Collection<Site> sites) {
		// Site types other than distribution and logical are skipped without notice. Example:
		// top-level sites [logical L with children [distribution D1, distribution D2]] produce a
		// single UISite L whose children list holds D1 and D2.
		for(Site s : sites) {
			if(s instanceof DistributionSite) {
				DistributionSite ds = (DistributionSite) s;
				uiSites.add(new UISite(ds.getId(), ds.getName(), SiteType.DISTRIBUTION, ds.isActive()));
			}
			else if(s instanceof LogicalSite) {
				LogicalSite ls = (LogicalSite) s;
				UISite uiSite = new UISite(ls.getId(), ls.getName(), SiteType.LOGICAL, ls.isActive());
				uiSites.add(uiSite);
				
				// A logical site with null children is added without recursing, so it keeps
				// whatever children list the UISite starts with.
				if(ls.getSiteChildren() != null) {
					// Writes straight into the parent's children list, which must therefore be
					// mutable. Recursion depth follows the depth of the site tree.
					this.siteConverter(uiSite.getChildren(), ls.getSiteChildren());
				}
			}
		}
	}

	public String getRelativePath() {
		return "service/rules/uiRulesSiteFetcher";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}


    /**
     * fetch all MSOs
     *
     * @return a list of MSOs.
     * @throws NeptuneException
     */
    @Transactional
    @Override
    public List<UiMso> getMsos() throws NeptuneException {
        if(!authorizationService.isAuthorized("RulesManagement_View")) {
            throw new NeptuneException(LocalizedUtil.noRuleViewPermissionMessage());
        }
        List<UiMso> uiMsos = new ArrayList<>();
        // Each MSO is reduced to its id and name, in the order the manager returns them.
        List<MSO> msos = this.msoManager.getAllMSOs();
        for (MSO mso: msos){
            UiMso uiMso = new UiMso(mso.getId(), mso.getMsoName());
            uiMsos.add(uiMso);
        }
        return uiMsos;
    }

}
