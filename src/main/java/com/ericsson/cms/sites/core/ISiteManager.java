package com.ericsson.cms.sites.core;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;

/**
 * Manages the sites (logical, distribution, tracking), their graph, and the targeting and
 * distribution of titles to them (JNDI cms/SiteManager/local).
 */
@Local
public interface ISiteManager {

	Site getSite(Integer siteId);

	Site getSiteByName(String siteName);

	List<Site> getSitesByIds(List<Integer> siteIds);

	List<Site> getAllSites();

	/** The sites that have no parent. */
	List<Site> getTopLevelSites();

	<T extends Site> List<T> getAllDistributionSites();

	List<DistributionSite> getActiveDistributionSites();

	<T extends Site> List<T> getAllTrackingSites();

	boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType type);

	/** Whether a media path distribution site has tracking sites under it. */
	Boolean hasMPWithTrackingSites();

	void save(Site site);

	void createDistributionSite(DistributionSite site, Integer logicalSiteId, SitePartner partner);

	void createTrackingSite(TrackingSite site, Integer distributionSiteId);

	void delete(Integer siteId) throws EntitiesAssociatedException;

	void activate(Integer siteId);

	void inactivate(Integer siteId);

	void activateNoCascade(Integer siteId);

	void inactivateNoCascade(Integer siteId);

	void associateLogicalSite(Integer logicalSiteId, Collection<Integer> distributionSiteIds);

	void associateTrackingSites(Collection<Integer> trackingSiteIds, Integer distributionSiteId);

	void dissociateTrackingSite(Integer trackingSiteId, Integer distributionSiteId);

	List<Integer> getDependsOnSites(Integer siteId);

	void handleDependsOnAndDistributionOptionChanges(DistributionSite oldSite, DistributionSite newSite);

	Collection<TemplateInfo> getDistributionTemplatesInfo();

	/** Targets a master title to the given sites; answers the sites it was targeted to. */
	Set<Site> target(Long titleId, List<Integer> siteIds);

	/** Targets a master title to the sites that the targeting rules select. */
	TargetResult targetWithRules(Long titleId);

	DistributionSiteTitle getDistributionSiteTitle(Long siteTitleId);

	List<DistributionSiteTitle> getDistributionSiteTitles(Long masterTitleId);

	List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(Long masterTitleId);

	/**
	 * The ids of the site titles of the distribution site, those whose status changed in
	 * [from, to) when both are given.
	 */
	List<Long> getDistributionSiteTitleIds(Integer siteId, Date from, Date to);

	Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long masterTitleId,
			String trackingSiteExternalId);

	List<TrackingSiteTitle> getTrackingSiteTitles(Long siteTitleId);

	DistributionSite getAssociatedDistributionSite(Long siteTitleId);

	Integer getDistributionSiteId(Long siteTitleId);

	void validateTitleforDistribution(DistributionSiteTitle siteTitle, Long siteTitleId, Integer siteId);

	void validateDistributionSiteforDistribution(DistributionSite site);

	void distribute(Long siteTitleId);

	void distributeImmediately(Integer siteId, List<Long> siteTitleIds);

	void updateDistributionStatus(Long siteTitleId, DistributionStatus status, ITitleActionSource source);

	void updateDistributionStatusFailed(Long siteTitleId, DistributionFailureInfo failureInfo,
			ITitleActionSource source);

	void executeActionOnFailure(Long siteTitleId, Long workOrderId, String failureReason);

	void removeSiteTitleAttempts(Long siteTitleId);
}
