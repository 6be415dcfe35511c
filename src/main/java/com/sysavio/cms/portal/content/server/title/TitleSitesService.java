/*
 * Server-side remote service that lets a client view a title's sites, target titles to sites and
 * distribute local titles immediately. The title-reading, targeting and distribution operations
 * first check a named permission. They then delegate to the injected site manager, title manager,
 * target helper or dependency cache service, and convert the resulting entities into UI models.
 * Successful targeting and distribution record a progress status carrying the current user's name.
 * The bulk target and distribute calls collect per-title successes and failure messages in a
 * response instead of stopping at the first failure. Single-title calls pass runtime errors
 * through the title action exception handler.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.target.RetargetToFailedSitesResult;
import com.ericsson.cms.sites.core.target.TitleTargetHelper;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UILocalTitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteCachable;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.TargetSitesResponse;
import com.sysavio.cms.portal.content.client.title.service.TargetToFailedSitesResponse;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleSitesBuilder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * This class implements {@link ITitleSitesService}.
 */
public class TitleSitesService implements ITitleSitesService, NeptuneRemoteService {
    private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("content");

    /**
     * Collaborators are looked up by name through InjectionUtil when the instance is constructed.
     * The site cache service below is the exception: it is resolved lazily.
     */
    private ITitleManager titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", 
            ITitleManager.class);

    private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", 
            ISiteManager.class);

    /**
     * Stays null until getSiteCacheService first needs it. Read it only through that getter.
     */
    private ISitesCacheService sitesCacheService;
    
    private ITitleCopyService copyService = 
            InjectionUtil.injectInstance("cms/TitleCopyServiceProxy/local", ITitleCopyService.class);

    private TitleActionExceptionHandler errorHandler = new TitleActionExceptionHandler();

    private ISitesDepCacheService sitesDepSvc = InjectionUtil.injectInstance("cms/SitesDepCacheService/local", 
            ISitesDepCacheService.class);

    private static final Logger logger = Logger.getLogger(TitleSitesService.class);
    
    private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local",
            IAuthorizationService.class);
    private static final String SOURCE_COMPONENT_NAME = "Content Management";
    private static final String SOURCE_ENTITY_NAME = "";
    /**
     * The %s placeholder is filled with the distribution site's name when a single title is
     * distributed.
     */
    private static final String ACTION_VALUE_TITLE_DISTRIBUTED_TO_SITE = "Title is distributed to Site: %s.";
    /**
     * The %s placeholder receives the List of requested site names, so two sites appear as, e.g.,
     * "Title is targeted to Sites: [A, B]."
     */
    private static final String ACTION_VALUE_TARGETED_TO_SITES = "Title is targeted to Sites: %s.";
    private static final String ACTION_VALUE_TARGETED_WITH_RULES = "Title is targeted with targeting rules.";

    /*
     *  Implementation for NeptuneRemoteService's methods
     */

    @Override
    public String getRelativePath() {
        return "service/content/title/ITitleSitesService";
    }

    @Override
    public Class<? extends TitleSitesService> getServiceImplementation() {
        // Reports the runtime class of this instance, so a subclass would report itself rather
        // than TitleSitesService.
        return TitleSitesService.this.getClass();
    }

    /*
     *  ITitleSitesService methods
     */

    @Transactional
    @Override
    public UITitle getTitleSites(Long titleId) throws NeptuneException {
        // The View permission guards this read. Callers such as targetWithRules and target reach
        // it again after their own Sites_Target check.
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");

        try {
            Title title = this.titleManager.get(titleId);
            // Only an explicit FALSE rejects the title. A null active flag falls through and the
            // title is built normally.
            if (Boolean.FALSE.equals(title.getIsActive())) {
                throw new TitlePersistenceException("TPS-003");
            }
            return buildSites(title);
        } catch (RuntimeException e) {
            logger.error("Error getting the title sites for title[" + titleId + "]: " + e.getLocalizedMessage(), e);
            // Runtime failures from loading or building are logged with the title id and converted
            // by the error handler before being thrown.
            throw this.errorHandler.handleException(e);
        }
    }
    
    @Transactional
    @Override
    public UITitle targetWithRules(Long masterTitleId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Target");
        
        // TreeSets keep the reported site names sorted and free of duplicates even if two sites
        // share a name.
        Set<String> activeSiteNames = new TreeSet<>();
        Set<String> inactiveSiteNames = new TreeSet<>();
        
        try {
            TargetResult res = this.siteManager.targetWithRules(masterTitleId);
            Set<Site> activeSites = res.getActiveSites();
            Set<Site> inactiveSites = res.getInactiveSites();
            // Either set in the targeting result may be null. A null set is treated as empty
            // rather than dereferenced.
            if (activeSites != null) {
                for (Site activeSite : activeSites) {
                    activeSiteNames.add(activeSite.getName());
                }
            }
            
            if (inactiveSites != null) {
                for (Site inactiveSite : inactiveSites) {
                    inactiveSiteNames.add(inactiveSite.getName());
                }
            }
        } catch (RuntimeException e) {
            
            logger.error("Failed in target [" + masterTitleId + "] to sites with rules from the server.", e);
            throw this.errorHandler.handleException(e);
        }
        
        // Targeting happens first; the title is then reloaded so the returned model reflects the
        // new site state. The name sets from this run are attached on top of it.
        UITitle uiTitle = getTitleSites(masterTitleId);
        uiTitle.getSites().setActiveSiteNames(activeSiteNames);
        uiTitle.getSites().setInactiveSiteNames(inactiveSiteNames);
        
        // A status entry is written only when at least one active site was targeted. A run that
        // hit only inactive sites, or no sites, leaves no progress record.
        if (!activeSiteNames.isEmpty()) {
	        ProgressManager.newInstance().updateStatus(masterTitleId, null, "TARGETED", ACTION_VALUE_TARGETED_WITH_RULES, 
	        		true, SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, authorizationService.getUserName());
        }
        
        return uiTitle;
    }

    @Transactional
    @Override
    public UITitle target(Long masterTitleId, List<Integer> siteIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Target");

        try {
            this.siteManager.target(masterTitleId, siteIds);
        } catch (RuntimeException e) {
            logger.error("Failed in target [" + masterTitleId + "] to selected sites from the server.", e);
            throw this.errorHandler.handleException(e);
        }

        // Targeting errors surface before the reload. On success the caller receives the freshly
        // built title with its updated sites.
        return getTitleSites(masterTitleId);
    }

    @Override
    public Boolean targetToFailedSitesValidation(List<Long> masterTitleIds) {
    	// Pure delegation: no permission check is made here, and the answer comes entirely from
    	// the target helper.
    	return TitleTargetHelper.getInstance().targetToFailedSitesValidation(masterTitleIds);
    }

    @Transactional
    @Override
    public TargetToFailedSitesResponse targetToFailedSites(List<Long> masterTitleIds) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Target");
    	
    	// The helper does the retargeting. This method only copies its failed, targeted and
    	// untargeted id collections into the client-facing response.
    	RetargetToFailedSitesResult result = TitleTargetHelper.getInstance().targetToFailedSites(masterTitleIds);
    	TargetToFailedSitesResponse response = new TargetToFailedSitesResponse();
    	response.setFailedIds(result.getFailedIds());
    	response.setTargetedTitleIds(result.getTargetedTitleIds());
    	response.setUntargetedTitleIds(result.getUntargetedTitleIds());
    	
		return response;
    }

    @Transactional
    @Override
    public List<String> getActiveDistributionSiteNames() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");

        List<String> activeSiteNames = new ArrayList<>();
        List<DistributionSite> activeDistSites;
        try {
            activeDistSites = this.siteManager.getActiveDistributionSites();
            // Sorts the list returned by the site manager in place, using DistributionSite's
            // natural ordering. The names are then emitted in that order.
            Collections.sort(activeDistSites);
        } catch (RuntimeException e) {
            logger.error("Failed to retrive active distribution sites from the server.", e);
            throw this.errorHandler.handleException(e);
        }
        for (DistributionSite activeDistSite : activeDistSites) {
            activeSiteNames.add(activeDistSite.getName());
        }

        return activeSiteNames;

    }

    @Override
    public TargetSitesResponse target(List<Long> titleIds, List<String> activeSiteNames) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Target");

        // All names are resolved before any title is touched. An unknown or inactive site name
        // throws immediately, so a bad name means no title is targeted at all.
        Map<String, Integer> idLookUp = getActiveDistributionSiteIdLookup();
        List<Integer> siteIds = new ArrayList<>();

        TargetSitesResponse response = new TargetSitesResponse();

        // Duplicate names in the request are not collapsed and yield duplicate ids in siteIds.
        for (String activeSiteName : activeSiteNames) {
            Integer siteId = idLookUp.get(activeSiteName);
            if (siteId == null) {
                throw new NeptuneException("Site is not an active distribution site: " + activeSiteName);
            }
            siteIds.add(siteId);
        }

        // Each title is targeted independently. For titles [1, 2] where 2 fails, the response
        // holds targetTitleIds [1] and failedIds {2: message}, and processing continues after the
        // failure.
        for (Long titleId : titleIds) {
            try {
                this.siteManager.target(titleId, siteIds);

                response.getTargetTitleIds().add(titleId);
	        	// The status entry is written only after the site manager call returns without a
	        	// runtime exception.
	        	ProgressManager.newInstance().updateStatus(titleId, null, "TARGETED", 
	        			String.format(ACTION_VALUE_TARGETED_TO_SITES, activeSiteNames), true, SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, 
	        			authorizationService.getUserName());
            } catch (RuntimeException e) {
                logger.error("Failed to target [" + titleId + "] to selected sites from the server.", e);
                response.getFailedIds().put(titleId, e.getLocalizedMessage());
            }
        }

        return response;
    }

    @Transactional
    @Override
    public TargetSitesResponse distributeImmediately(List<Long> localTitleIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Distribute");

        TargetSitesResponse response = new TargetSitesResponse();

        try {
            // One title at a time: each local title's distribution record decides whether it may
            // be distributed now.
            for (Long localTitleId : localTitleIds) {
            	DistributionSiteTitle dst = this.siteManager.getDistributionSiteTitle(localTitleId);
            	// Titles that are still TARGETED or already IN_PROGRESS are refused with a
            	// localized message. They go into failedIds and are not sent to the site manager.
            	if (dst.getStatus() == DistributionStatus.TARGETED || dst.getStatus() == DistributionStatus.IN_PROGRESS) {
            		String msg = MESSAGE_UTIL.getMessageValue("errorCanNotDistTitleInStatus", 
            				DistributionStatus.TARGETED, DistributionStatus.IN_PROGRESS);
            		response.getFailedIds().put(localTitleId, msg);
            	} else {
            		doDistributeTitleAndLogFailure(response, localTitleId, dst);
            	}
            }
        } catch (Exception e) {
            logger.error(e);
            throw new NeptuneException(e.getLocalizedMessage());
        }

        return response;
    }
    
    /**
     * Distributes one local title to the distribution site named in its record. A runtime failure
     * is recorded in failedIds instead of propagating, so the caller's loop moves on to the next
     * title.
     */
    private void doDistributeTitleAndLogFailure(TargetSitesResponse response, Long localTitleId, 
    		DistributionSiteTitle dst) {
        try {
            // The site manager takes a list of titles, so the single title is wrapped in a
            // one-element list for this site.
            this.siteManager.distributeImmediately(dst.getDistributionSite().getId(), 
                            Collections.singletonList(localTitleId));

            response.getTargetTitleIds().add(localTitleId);
        	ProgressManager.newInstance().updateStatus(localTitleId, null, "DISTRIBUTED", 
        			String.format(ACTION_VALUE_TITLE_DISTRIBUTED_TO_SITE, dst.getDistributionSite().getName()), true, 
        			SOURCE_COMPONENT_NAME, SOURCE_ENTITY_NAME, authorizationService.getUserName());
        } catch (RuntimeException e) {
            logger.error("Failed to distribute [" + localTitleId + "] to site from the server.", e);
            response.getFailedIds().put(localTitleId, e.getLocalizedMessage());
        }
    }

    /*
     *  Helpers
     */
    private UITitle buildSites(Title title) {
        UITitleSites uiSites = new UITitleSites();
        UITitleSitesBuilder sitesBuilder = new UITitleSitesBuilder(this.siteManager);
        // Master titles fill the site items directly. A copy is built against its original title,
        // and its items go into a separate local section.
        if (!title.isCopy()) {
            sitesBuilder.buildSiteItemsForMasterTitle(title, uiSites);
        } else {
            UILocalTitleSites uiLocal = new UILocalTitleSites();

            // The original is loaded by the copy's original id, so building a copy costs a second
            // title lookup.
            Title originalTitle = this.titleManager.get(title.getOriginalId());
            sitesBuilder.buildSiteItemsForLocalTitle(title, originalTitle, uiLocal);
            uiSites.setLocal(uiLocal);
        }
        // The general title model is built after the site model and then receives it, so the
        // returned UITitle carries both.
        UITitleBuilder titleBuilder = new UITitleBuilder(this.siteManager, this.copyService);
        UITitle uiTitle = titleBuilder.buildUITitle(title);
        uiTitle.setSites(uiSites);

        return uiTitle;
    }

    /**
     * Helper method for retrieving active distribution sites from
     * {@link #siteManager} and building a Map from siteName to ID of the site.
     *
     * @return Map where keys are siteName and values are ID of that site.
     */
    private Map<String, Integer> getActiveDistributionSiteIdLookup() {
        List<DistributionSite> activeDistSites = this.siteManager.getActiveDistributionSites();
        // The map is sized to the list. If two active sites share a name, the later one in the
        // list overwrites the earlier id.
        Map<String, Integer> lookUp = new HashMap<>(activeDistSites.size());
        for (DistributionSite activeDistSite : activeDistSites) {
            lookUp.put(activeDistSite.getName(), activeDistSite.getId());
        }

        return lookUp;
    }

    @Transactional
    @Override
    public Boolean getAreAllDependencySitesSelected(List<Integer> selectedSitesList) throws NeptuneException {
        // No permission check is made here. Any exception from the dependency service is logged
        // and converted by the error handler.
        try {
            return sitesDepSvc.areAllDependencySitesSelected(selectedSitesList);

        } catch (Exception e) {
            logger.error("Failed to check if all selected sites have dependencies.", e);
            throw this.errorHandler.handleException(e);
        }
    }

    @Transactional
    @Override
    public Boolean getAreAllDependencySitesSelectedWithSiteNames(List<String> selectedSitesNames) throws NeptuneException {
        List<Integer> selectedSiteIds = new ArrayList<>();
        try {
            // Names that do not resolve to a site are skipped silently. For ["A", "X"] with X
            // unknown, only A's id is checked for dependencies.
            for (String siteName : selectedSitesNames) {
                Site site = siteManager.getSiteByName(siteName);
                if (site != null) {
                    selectedSiteIds.add(site.getId());
                }
            }
        } catch (Exception e) {
            logger.error("Failed to get siteIds from siteNames.", e);
            throw this.errorHandler.handleException(e);
        }

        // The lookup loop must finish first, so a lookup failure is reported before any dependency
        // check runs.
        return getAreAllDependencySitesSelected(selectedSiteIds);
    }

    @Override
    public Map<UISiteType, List<UISiteCachable>> getAllSiteTypeMap() {
        Map<SiteType, List<SiteCachable>> sitesMap = getSiteCacheService().getAllSiteTypeMap();
        // The EnumMap iterates in UISiteType declaration order. Source types that map to the same
        // UI type share one key, and the later put replaces the earlier list.
        Map<UISiteType, List<UISiteCachable>> results = new EnumMap<>(UISiteType.class);
        sitesMap.forEach((type, list) -> 
            results.put(createUiSiteType(type), list.stream()
                        .map(this::createUiSiteCachable)
                        .collect(Collectors.toList())
            )
        );
        return results;
    }

    private UISiteCachable createUiSiteCachable(SiteCachable site) {
        UISiteCachable uiSite = new UISiteCachable();
        uiSite.setId(site.getId());
        uiSite.setExternalId(site.getExternalId());
        uiSite.setName(site.getName());
        uiSite.setActive(site.isActive());
        uiSite.setType(createUiSiteType(site.getType()));
        return uiSite;
    }

    private UISiteType createUiSiteType(SiteType siteType) {
        // DISTRIBUTION and TRACKING map one-to-one. Every other value, including null, becomes
        // LOGICAL.
        if (SiteType.DISTRIBUTION == siteType) {
            return UISiteType.DISTRIBUTION;
        } else if (SiteType.TRACKING == siteType) {
            return UISiteType.TRACKING;
        } else {
            return UISiteType.LOGICAL;
        }
    }

    private ISitesCacheService getSiteCacheService() {
        // Resolved on first use and reused afterwards. Until then the field is null, which is why
        // it is read only through this getter.
        if (sitesCacheService == null) {
            sitesCacheService = InjectionUtil.injectInstance(
                    "cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
        }
        return sitesCacheService;
    }
}
