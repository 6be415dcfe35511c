package com.ericsson.contractManagerRest.hibernate;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Gives the contract manager REST service its Hibernate sessions, from the session factory
 * "sessionFactory" of the Spring context (Context.xml).
 */
public final class HibernateContext {

    private static final HibernateContext CONTEXT = new HibernateContext();

    private SessionFactory sessionFactory;

    private HibernateContext() {
    }

    public static HibernateContext getContext() {
        return CONTEXT;
    }

    /**
     * Takes the session factory from the Spring context, once.
     */
    public synchronized void initializeContext() {
        if (sessionFactory == null) {
            sessionFactory = (SessionFactory) ApplicationContextHelper.getBean("sessionFactory");
        }
    }

    /**
     * @return the session bound to the current transaction
     */
    public Session getCurrentSession() {
        return sessionFactory.getCurrentSession();
    }

    /**
     * @return a new session, which the caller closes
     */
    public Session openSession() {
        return sessionFactory.openSession();
    }
}
