/*
 * Generic data access for one entity class. Every operation goes through getSession, which uses
 * the session passed to the constructor or setSession, or, when that is null, the session
 * HibernateContext binds to the current transaction. Queries build a Criteria over persistentClass
 * and list its rows.
 */
package com.sysavio.watchpoint.pmm.dao.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * Basic create/read/update/delete of one entity class over a given Hibernate session.
 *
 * @param <T> entity class
 * @param <ID> identifier class
 */
public class HibernateDAO<T, ID extends Serializable>
{
    private final Class<T> persistentClass;
    private Session session;

    public HibernateDAO(Class<T> persistentClass, Session session)
    {
        this.persistentClass = persistentClass;
        this.session = session;
    }

    public Class<T> getPersistentClass()
    {
        return persistentClass;
    }

    public void setSession(Session session)
    {
        this.session = session;
    }

    /**
     * @return the session given, else the one bound to the current transaction.
     */
    protected Session getSession()
    {
        // Once fetched, the current session is stored in the field, so later calls keep using that
        // same session until setSession replaces it.
        if (session == null)
        {
            session = HibernateContext.getContext().getCurrentSession();
        }
        return session;
    }

    @SuppressWarnings("unchecked")
    public T findByKey(ID id)
    {
        // Hibernate's get returns null when no row has this id; the cast is unchecked, but the row
        // is loaded as persistentClass.
        return (T) getSession().get(persistentClass, id);
    }

    public List<T> findAll()
    {
        // With no criteria the query has no restriction, so it lists every row of the class.
        return findByCriteria(createCriteria());
    }

    public T create(T entity)
    {
        // save gives the entity its identifier; the same instance is returned.
        getSession().save(entity);
        return entity;
    }

    public T update(T entity)
    {
        getSession().update(entity);
        return entity;
    }

    public void delete(T entity)
    {
        getSession().delete(entity);
    }

    protected Criteria createCriteria(Criterion... criterion)
    {
        Criteria criteria = getSession().createCriteria(persistentClass);
        for (Criterion c : criterion)
        {
            criteria.add(c);
        }
        return criteria;
    }

    @SuppressWarnings("unchecked")
    protected List<T> findByCriteria(Criteria criteria)
    {
        return criteria.list();
    }
}
