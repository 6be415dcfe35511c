package com.ericsson.cms.sites.core.target;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Targets master titles again to the distribution sites where their distribution failed.
 */
public final class TitleTargetHelper {

	private static final Logger logger = Logger.getLogger(TitleTargetHelper.class);
	private static final TitleTargetHelper INSTANCE = new TitleTargetHelper();

	private TitleTargetHelper() {
	}

	public static TitleTargetHelper getInstance() {
		return INSTANCE;
	}

	public RetargetToFailedSitesResult targetToFailedSites(List<Long> masterTitleIds) {
		RetargetToFailedSitesResult result = new RetargetToFailedSitesResult();
		for (Long masterTitleId : masterTitleIds) {
			targetToFailedSites(masterTitleId, result);
		}
		return result;
	}

	/**
	 * Whether retargeting to failed sites applies: at least one of the master titles has a site
	 * title whose distribution failed.
	 */
	public Boolean targetToFailedSitesValidation(List<Long> masterTitleIds) {
		ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		for (Long masterTitleId : masterTitleIds) {
			for (DistributionSiteTitle siteTitle : siteManager.getDistributionSiteTitlesByMasterTitleId(masterTitleId)) {
				if (siteTitle.getStatus() == DistributionStatus.FAILED) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Targets the master title to each site where its site title failed; adds the outcome to
	 * the result and answers it.
	 */
	public RetargetToFailedSitesResult targetToFailedSites(Long masterTitleId, RetargetToFailedSitesResult result) {
		ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		try {
			List<Integer> failedSiteIds = new ArrayList<Integer>();
			for (DistributionSiteTitle siteTitle : siteManager.getDistributionSiteTitlesByMasterTitleId(masterTitleId)) {
				if (siteTitle.getStatus() == DistributionStatus.FAILED && siteTitle.getDistributionSite() != null) {
					failedSiteIds.add(siteTitle.getDistributionSite().getId());
				}
			}
			if (failedSiteIds.isEmpty()) {
				result.getUntargetedTitleIds().add(masterTitleId);
			} else {
				siteManager.target(masterTitleId, failedSiteIds);
				result.getTargetedTitleIds().add(masterTitleId);
			}
		} catch (RuntimeException e) {
			logger.error("Failed to retarget title " + masterTitleId + " to its failed sites", e);
			result.getFailedIds().put(masterTitleId, e.getMessage());
		}
		return result;
	}
}
