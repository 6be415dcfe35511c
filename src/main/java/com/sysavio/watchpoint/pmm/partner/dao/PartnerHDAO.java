/*
 * Queries Partner records through Hibernate criteria that filter on the isActive property. One
 * query returns only active partners, with paging and sort order taken from a SearchCriteria. The
 * other returns every partner that matches a given active flag, with no paging. Both build the
 * query with the inherited createCriteria and run it with findByCriteria.
 */
package com.sysavio.watchpoint.pmm.partner.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class PartnerHDAO extends HibernateDAO<com.sysavio.watchpoint.pmm.entities.Partner, Long> {

	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(PartnerHDAO.class);

	/**
	 * Takes the entity class from the caller, while the one-argument constructor below fixes it to
	 * Partner.
	 */
	public PartnerHDAO(Class<com.sysavio.watchpoint.pmm.entities.Partner> persistentClass, Session session) {
		super(persistentClass, session);
	}

	public PartnerHDAO(Session session) {
		super(Partner.class, session);
	}

	/**
	 * @param searchCriteria
	 * @return List of Active Partners for the given Search Criteria
	 */
	public List<com.sysavio.watchpoint.pmm.entities.Partner> findActiveBySearchCriteria(SearchCriteria searchCriteria) {

		String logString = "Finding all active Partners by Search Criteria using Ordering: " ;
		// Only parameters that carry a sort order appear in the debug text, in list order.
		for(SearchParameterBase param : searchCriteria.getSearchList()) {
			if(param.getSortingOrder() == null)
				continue;
			logString += param.getSortingOrder() + " for property: ";
			logString += param.getFieldName() + " ";
		}
		log.debug(logString);

		Criteria criteria = createCriteria(Restrictions.eq("isActive", true));
		// Rows before the starting record number are skipped, and a records count of zero or below
		// leaves the result size unlimited.
		criteria.setFirstResult(searchCriteria.getStartingRecordNumber());

		// If RecordsCount is -ve - then we fetch all records
		if (searchCriteria.getRecordsCount() > 0)
			criteria.setMaxResults(searchCriteria.getRecordsCount());

		for (SearchParameterBase param : searchCriteria.getSearchList()) {
			if (param.getSortingOrder() == null)
				continue;

			String orderProperty = param.getFieldName();
			switch (param.getSortingOrder()) {
			case ASCENDING:
				criteria.addOrder(Order.asc(orderProperty));
				// Orders are appended in list order, each field followed by id in the same
				// direction, so sorting on fields A then B orders by A, id, B, id.
				criteria.addOrder(Order.asc("id"));
				break;
			case DESCENDING:
				criteria.addOrder(Order.desc(orderProperty));
				criteria.addOrder(Order.desc("id"));
				break;
			// Any other sorting order adds no ordering for this parameter.
			default:
				continue;
			}
		}

		List<com.sysavio.watchpoint.pmm.entities.Partner> activeList = findByCriteria(criteria);
		log.debug("Found the Partners (" + activeList.size() + ") for the given Search Criteria.");
		return activeList;
	}

	/**
	 * @param isActive
	 * @return List of Partners for the given Active Status
	 */
	public List<com.sysavio.watchpoint.pmm.entities.Partner> findByActive(boolean isActive) {
		// Unlike the search above, this applies no paging or ordering.
		Criteria criteria = createCriteria(Restrictions.eq("isActive", isActive));
		List<com.sysavio.watchpoint.pmm.entities.Partner> activeList = findByCriteria(criteria);
		return activeList;
	}
	
}
