/*
 * Stateless bean over the current Hibernate session that saves MSO override history rows, lists
 * the MSOs of a distribution site, tests whether a site title belongs to a media path site, and
 * pages through the history. The paged read runs two Criteria built by the same restrict helper,
 * one for the total count and one for the sorted page, so both apply the same filters.
 */
package com.ericsson.cms.sites.core.mediapath;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryResponse;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Records and reads the MSO overrides applied to site titles, over the PMM Hibernate session
 * (cms/MSOOverridesManager/local).
 */
@Stateless
public class MSOOverridesManager implements IMSOOverridesManager {

	/** The history properties a request may sort on. */
	private static final List<String> SORT_COLUMNS = Arrays.asList("id", "siteTitleId", "msoId", "msoName",
			"fieldXPath", "searchValue", "replacementValue", "timeApplied", "distributedVersion",
			"actionDisplayNameKey");

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<MSO> getMSOs(Integer siteId) {
		// The MSOs come back once each, in name order.
		return getSession().createQuery(
				"select distinct m from MSO m join m.mediaPathSiteSet s where s.id = :siteId order by m.msoName")
				.setParameter("siteId", siteId).list();
	}

	@Override
	public void save(List<MSOOverrideHistory> histories) {
		// Each row is saved or updated one at a time in the caller's session; an empty list writes
		// nothing.
		for (MSOOverrideHistory history : histories) {
			getSession().saveOrUpdate(history);
		}
	}

	@Override
	public Boolean isMediaPathSiteTitle(Long titleId) {
		// The class restriction counts the title only when its distribution site is a
		// MediapathDistributionSite; a null count is answered as false.
		Number count = (Number) getSession().createQuery("select count(t) from DistributionSiteTitle t "
				+ "join t.distributionSite s where t.id = :titleId and s.class = MediapathDistributionSite")
				.setParameter("titleId", titleId).uniqueResult();
		return count != null && count.longValue() > 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest request) {
		Criteria count = restrict(getSession().createCriteria(MSOOverrideHistory.class), request);
		// The row count is taken before any paging, so it is the size of the whole filtered
		// history that the response carries next to the page.
		int total = ((Number) count.setProjection(Projections.rowCount()).uniqueResult()).intValue();

		// A fresh Criteria is needed because the first one now carries the row-count projection.
		Criteria page = restrict(getSession().createCriteria(MSOOverrideHistory.class), request);
		String sortColumn = request.getSortColumnName();
		// Only allowed property names reach Order; a request sorted on an unknown name or on null
		// is ordered by timeApplied, in the requested direction.
		if (sortColumn == null || !SORT_COLUMNS.contains(sortColumn)) {
			sortColumn = "timeApplied";
		}
		page.addOrder(request.isAscending() ? Order.asc(sortColumn) : Order.desc(sortColumn));
		// A negative start index is clamped, so a start of -5 reads from the first row.
		page.setFirstResult(Math.max(0, request.getStartIndex()));
		// A count of zero or less sets no limit, and the page then runs to the end of the filtered
		// history.
		if (request.getNumRecords() > 0) {
			page.setMaxResults(request.getNumRecords());
		}
		return new MSOOverridesHistoryResponse(total, page.list());
	}

	/**
	 * A null siteTitleId or msoId adds no restriction for that field.
	 */
	private static Criteria restrict(Criteria criteria, MSOOverridesHistoryRequest request) {
		if (request.getSiteTitleId() != null) {
			criteria.add(Restrictions.eq("siteTitleId", request.getSiteTitleId()));
		}
		if (request.getMsoId() != null) {
			criteria.add(Restrictions.eq("msoId", request.getMsoId()));
		}
		return criteria;
	}
}
