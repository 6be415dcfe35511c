/*
 * Creates, deletes and counts site copies of titles, and updates their distribution state. A copy
 * is made by the title copy service and paired with a DistributionSiteTitle row that has the same
 * id. Deletion removes the tracking rows, then that row, then the title through the title manager.
 * Purging runs the forced delete over all copies of a master. Event notification maps an event
 * name to the distribution status of the single copy of an offer on a site. Both services are
 * looked up again on each call through InjectionUtil.
 */
package com.ericsson.cms.sites.core;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

/**
 * The site copies of titles (cms/SiteTitleManager/local): a site copy is a copy of the master
 * title (its originalId names the master) with a DistributionSiteTitle row on the distribution
 * site, over the PMM Hibernate session.
 */
@Stateless
public class SiteTitleManager implements ISiteTitleManager {

	private static final Logger logger = Logger.getLogger(SiteTitleManager.class);

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	private ITitleCopyService getCopyService() {
		return InjectionUtil.injectInstance("cms/TitleCopyServiceProxy/local", ITitleCopyService.class);
	}

	private ITitleManager getTitleManager() {
		return InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
	}

	@Override
	public Title createSiteCopy(Long titleId, int siteId) {
		DistributionSite site = (DistributionSite) getSession().get(DistributionSite.class, siteId);
		if (site == null) {
			// The site is checked before copying, so no copy is made for a missing site.
			throw new SiteNotFoundException("Distribution site not found: " + siteId);
		}
		Title copy;
		try {
			copy = getCopyService().createTitleCopy(titleId, true);
		} catch (Exception e) {
			// Any failure of the copy service, checked or not, is rethrown as
			// SiteManagementException.
			throw new SiteManagementException(e);
		}
		DistributionSiteTitle siteTitle = new DistributionSiteTitle();
		// The site row reuses the copy's id, which is why deleteTitle can look it up by a title
		// id.
		siteTitle.setId(copy.getId());
		siteTitle.setTitle(copy);
		siteTitle.setDistributionSite(site);
		// Every new copy starts as TARGETED, stamped with the current time.
		siteTitle.setStatus(DistributionStatus.TARGETED);
		siteTitle.setStatusUpdatedTime(new Date());
		getSession().save(siteTitle);
		return copy;
	}

	@Override
	public void deleteTitle(Long siteTitleId) {
		// Not forced, so a copy whose status is IN_PROGRESS is refused.
		deleteTitle(siteTitleId, Boolean.FALSE);
	}

	/**
	 * Deletes the site copy with its site rows; unless forced, a copy whose distribution is in
	 * progress stays.
	 */
	@Override
	public void deleteTitle(Long siteTitleId, Boolean forceDelete) {
		DistributionSiteTitle siteTitle = (DistributionSiteTitle) getSession().get(DistributionSiteTitle.class, siteTitleId);
		if (siteTitle != null) {
			// A null forceDelete counts as not forced.
			if (!Boolean.TRUE.equals(forceDelete) && siteTitle.getStatus() == DistributionStatus.IN_PROGRESS) {
				throw new SiteManagementException("Site title " + siteTitleId + " is being distributed");
			}
			// Tracking rows that point at the copy are removed before the site row and the title
			// they refer to.
			getSession().createQuery("delete from TrackingSiteTitle t where t.title.id = :siteTitleId")
					.setParameter("siteTitleId", siteTitleId).executeUpdate();
			getSession().delete(siteTitle);
			// Flush sends these deletes to the database before the title manager deletes the title
			// itself.
			getSession().flush();
		}
		try {
			// Runs even when no site row was found, so the title with this id is still deleted.
			getTitleManager().delete(siteTitleId);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
	}

	/** Deletes every site copy of the master title; answers the site titles that failed, with why. */
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, String> purgeSiteTitles(Long masterTitleId) {
		// Matches copies by their title's originalId, which names the master.
		List<Long> siteTitleIds = getSession()
				.createQuery("select t.id from DistributionSiteTitle t where t.title.originalId = :masterTitleId")
				.setParameter("masterTitleId", masterTitleId).list();
		Map<Long, String> failures = new HashMap<Long, String>();
		for (Long siteTitleId : siteTitleIds) {
			try {
				// Forced, so copies in progress are removed too. A failure on one copy does not
				// stop the others.
				deleteTitle(siteTitleId, Boolean.TRUE);
			} catch (RuntimeException e) {
				logger.error("Cannot purge site title " + siteTitleId + " of title " + masterTitleId, e);
				// An empty map means every copy was deleted.
				failures.put(siteTitleId, e.getMessage());
			}
		}
		return failures;
	}

	@Override
	public Long getTargetedTitlesCount(Set<Long> masterTitleIds, Integer siteId) {
		// A null or empty set answers 0 without running a query.
		if (masterTitleIds == null || masterTitleIds.isEmpty()) {
			return 0L;
		}
		Number count = (Number) getSession().createQuery("select count(t) from DistributionSiteTitle t "
				+ "where t.distributionSite.id = :siteId and t.title.originalId in (:masterTitleIds)")
				.setParameter("siteId", siteId).setParameterList("masterTitleIds", masterTitleIds).uniqueResult();
		return count == null ? 0L : count.longValue();
	}

	/**
	 * Records the event of the work order that targets the offer to the site: the event type is
	 * the new distribution status of the offer's copy on the site.
	 */
	@Override
	public void notifyOfferTargetEvent(Long workOrderId, Long offerId, Integer siteId, String eventType) {
		// For example, " in_progress " becomes IN_PROGRESS. A name that matches no status makes
		// valueOf throw IllegalArgumentException before any lookup.
		DistributionStatus status = DistributionStatus.valueOf(eventType.trim().toUpperCase());
		DistributionSiteTitle siteTitle = (DistributionSiteTitle) getSession()
				.createQuery("from DistributionSiteTitle t where t.distributionSite.id = :siteId "
						+ "and t.title.originalId = :offerId")
				.setParameter("siteId", siteId).setParameter("offerId", offerId).uniqueResult();
		// More than one copy of the offer on the site makes uniqueResult throw instead.
		if (siteTitle == null) {
			throw new SiteManagementException("Offer " + offerId + " is not targeted to site " + siteId);
		}
		logger.info("Work order " + workOrderId + ": offer " + offerId + " on site " + siteId + " is " + status);
		// The loaded row is persistent, so these changes reach the database when the session
		// flushes; no save call is needed.
		siteTitle.setStatus(status);
		siteTitle.setStatusUpdatedTime(new Date());
	}
}
