/*
 * Loads Service entities with Hibernate criteria queries that filter on the isActive property.
 * findActiveBySearchCriteria turns a SearchCriteria into a paging window and sort orders on that
 * criteria. findByActive applies only the active flag.
 */
package com.sysavio.watchpoint.pmm.service.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ServiceHDAO extends HibernateDAO<Service, Long> {
	private static final Logger log = Logger.getLogger(ServiceHDAO.class);

	public ServiceHDAO(Class<Service> persistentClass, Session session) {
        super(persistentClass, session);
    }
	
	public ServiceHDAO(Session session) {
        super(Service.class, session);
	}
	
	@SuppressWarnings("unchecked")
	public List<Service> findActiveBySearchCriteria(SearchCriteria searchCriteria) {
		String logString = "Finding all active Services by Search Criteria using Ordering: ";
		// This first pass only builds the debug text. Parameters without a sorting order are
		// skipped here and again in the ordering loop below.
		for (SearchParameterBase param : searchCriteria.getSearchList()) {
			if (param.getSortingOrder() == null) {
				continue;
			}
			logString += param.getSortingOrder() + " for property: ";
			logString += param.getFieldName() + " ";
		}
		log.debug(logString);
		
		Criteria criteria = createCriteria(Restrictions.eq("isActive", true));
		// The starting record is a zero-based offset. A records count of zero or less sets no
		// maximum, so every row from the offset on is returned. For example, a start of 20 and a
		// count of 10 gives rows 20 to 29.
		criteria.setFirstResult(searchCriteria.getStartingRecordNumber());
		if (searchCriteria.getRecordsCount() > 0) {
			criteria.setMaxResults(searchCriteria.getRecordsCount());
		}

		String orderProperty;
		// Orders are added in search-list order, so the first parameter with a sorting order
		// becomes the primary sort key.
		for (SearchParameterBase param : searchCriteria.getSearchList()) {
			if (param.getSortingOrder() == null) {
				continue;
			}
			orderProperty = param.getFieldName();
			// Only ASCENDING and DESCENDING add an order. Any other value leaves the query
			// unchanged for that field.
			switch (param.getSortingOrder()) {
				case ASCENDING :
					criteria.addOrder(Order.asc(orderProperty));
					break;
				case DESCENDING :
					criteria.addOrder(Order.desc(orderProperty));
					break;
			}
			
			
		}
		
		List<Service> activeList = findByCriteria(criteria);
		
		log.debug("Found the Services (" + activeList.size() + ") for the given Search Criteria.");
		
		return activeList;
	}

	public List<Service> findByActive(boolean isActive) {
	Criteria criteria = createCriteria(Restrictions.eq("isActive", isActive));
		List<Service> activeList = findByCriteria(criteria);
		return activeList;
	}
}
