package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Implementation of TitleSearchStrategy that uses hibernate based search
 *
 */
public class DefaultTitleSearchStrategy implements ITitleSearchStrategy {
	
	private static final Logger logger = Logger.getLogger(DefaultTitleSearchStrategy.class);
	
	/**
	 *Provider to which the search strategy is attached 
	 */
	private ITitleProvider provider;
	
	@Override
	public ITitleProvider getTitleProvider() {
		return provider;
	}
	
	@Override
	public void setTitleProvider(ITitleProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public int count(SearchCriteria criteria) {
		int count = 0;
		Session session = getSession();
		// The count query must return a single numeric row; its text form is read as an int.
		Query query = session.createQuery(getCountQuery(criteria));
		//Can use list instead
		count = Integer.parseInt(query.uniqueResult().toString());
		return count;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Title> search(SearchCriteria criteria) {
		
		Collection<Title> titles = new ArrayList<Title>();
		// The start record is passed unchanged as Hibernate's zero-based first result.
		int index = criteria.getStartingRecordNumber();
		int count = criteria.getRecordsCount();
		
		String s = getQuery(criteria);
		logger.debug("Executing query :" + System.getProperty("line.separator") + s);
		Session session = getSession();
		Query query = session.createQuery(s);
		query.setFirstResult(index);
		// A record count of 0 means no limit, so every row from the start record on is returned.
		query.setMaxResults(count ==0? Integer.MAX_VALUE : count);
		List<?> result = query.list();
		
		titles = getTitles(result);
		
		return titles;
	}
	
	/**
	 *The result fetched from query can have mixed set of entities retrieved 
	 *after DB joins. The given function extracts all the title entities from result
	 * @param result List containing entities fetched by query
	 * @return A collection of {@link Title} entities
	 */
	private Collection<Title> getTitles(List<?> result) {
		
		Collection<Title> titles = new ArrayList<Title>();
		for(int i = 0;i< result.size();i++) {
			
			// A plain entity query yields Title rows, while a query with joins yields Object[]
			// tuples.
			if (result.get(i) instanceof Title) {
				Title title = Title.class.cast(result.get(i));
				titles.add(title);
			} else {
				// Could be an Array
				Object[] objs = (Object[])result.get(i);
				// Only Title entries are kept from each tuple; joined entities are dropped, and a
				// title found in several tuples is added each time.
				for (Object o : objs) {
					if (o instanceof Title) {
						Title title = Title.class.cast(o);
						titles.add(title);
					}
				}
			}
		}
		
		return titles;
	}
	
	/**
	 * 
	 * @param criteria - {@link SearchCriteria} from which the query will be built
	 * @return A {@link String} representation of Hibernate Query Language query
	 */
	public String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}
	
	/**
	 * 
	 * @param criteria {@link SearchCriteria} from which the count query will be built. Same in case query need to be built 
	 * @return A count query string
	 */
	public String getCountQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildCountQuery(criteria);
	}
	
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
	
}
