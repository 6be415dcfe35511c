/*
 * Hibernate DAO for Context entities with Long keys, bound to the session passed in. It fulfils
 * IContextDAO entirely through methods inherited from HibernateDAO.
 */
package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Context;

import org.hibernate.Session;

/**
 * Hibernate access to the container contexts.
 */
public class ContextHDAO extends HibernateDAO<Context, Long> implements IContextDAO
{
    public ContextHDAO(Session session)
    {
        super(Context.class, session);
    }
}
