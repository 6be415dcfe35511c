/*
 * Executes asset list searches and counts in the current Hibernate session from HibernateContext.
 * QueryBuilder turns the SearchCriteria into HQL, a list query for search or a count query for
 * count, which is logged at debug level and then run. T is only a cast applied to Hibernate's
 * untyped result list, and start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.search.QueryBuilder;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Runs the HQL that QueryBuilder makes from the criteria, one page at a time (starting record,
 * records count; a count of zero or less means all).
 */
public class AssetListSearchService<T> implements IAssetListSearchService<T>
{
    private Logger logger = Logger.getLogger(this.getClass());
    private String serviceName;

    public AssetListSearchService(String serviceName)
    {
        this.serviceName = serviceName;
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public Collection<T> search(SearchCriteria criteria)
    {
        String hql = QueryBuilder.newInstance().buildQuery(criteria);
        logger.debug("Asset list search: " + hql);
        Query query = getSession().createQuery(hql);
        // A negative starting record is clamped to 0, so a start of -5 reads from the first row.
        query.setFirstResult(Math.max(0, criteria.getStartingRecordNumber()));
        // With max results left unset every row from the start is returned, so a count of 0 with
        // start 20 gives row 20 onward.
        if (criteria.getRecordsCount() > 0)
        {
            query.setMaxResults(criteria.getRecordsCount());
        }
        return query.list();
    }

    @Transactional
    public int count(SearchCriteria criteria)
    {
        String hql = QueryBuilder.newInstance().buildCountQuery(criteria);
        logger.debug("Asset list count: " + hql);
        Object result = getSession().createQuery(hql).uniqueResult();
        // uniqueResult is null when the query yields no row, which counts as 0; otherwise the
        // Number is narrowed to int.
        return result == null ? 0 : ((Number) result).intValue();
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    protected Session getSession()
    {
        // The context's current session is used rather than a new one, so no session is opened or
        // closed here.
        return HibernateContext.getContext().getCurrentSession();
    }
}
