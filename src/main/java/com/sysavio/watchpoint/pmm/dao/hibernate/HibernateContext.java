package com.sysavio.watchpoint.pmm.dao.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one Hibernate SessionFactory of the PMM entities. It takes the "sessionFactory" bean
 * of the Spring context when one was built (ApplicationContextHelper), else it builds the factory
 * from the hibernate.cfg.xml beside this class. Sessions bound to the running transaction come
 * from getCurrentSession.
 */
public class HibernateContext
{
    private static final Logger logger = Logger.getLogger(HibernateContext.class);

    private static final String SESSION_FACTORY_BEAN = "sessionFactory";

    private static final String CONFIGURATION = "/com/sysavio/watchpoint/pmm/dao/hibernate/hibernate.cfg.xml";

    private static final HibernateContext context = new HibernateContext();

    private SessionFactory sessionFactory;

    private HibernateContext()
    {
    }

    public static HibernateContext getContext()
    {
        return context;
    }

    /**
     * Builds the session factory, once.
     */
    public synchronized void initializeContext()
    {
        if (sessionFactory != null)
        {
            return;
        }
        ApplicationContextHelper helper = ApplicationContextHelper.getInstance();
        if (helper != null && helper.getContext().containsBean(SESSION_FACTORY_BEAN))
        {
            sessionFactory = helper.getSessionFactory();
            logger.debug("Hibernate context uses the Spring session factory");
        }
        else
        {
            sessionFactory = new Configuration().configure(CONFIGURATION).buildSessionFactory();
            logger.debug("Hibernate context built from " + CONFIGURATION);
        }
    }

    /**
     * Closes the session factory; the next use builds it again.
     */
    public synchronized void closeContext()
    {
        if (sessionFactory != null && !sessionFactory.isClosed())
        {
            sessionFactory.close();
        }
        sessionFactory = null;
    }

    public synchronized SessionFactory getSessionFactory()
    {
        if (sessionFactory == null)
        {
            initializeContext();
        }
        return sessionFactory;
    }

    /**
     * @return the session bound to the current transaction.
     */
    public Session getCurrentSession()
    {
        return getSessionFactory().getCurrentSession();
    }

    /**
     * @return a new session that the caller must close.
     */
    public Session openSession()
    {
        return getSessionFactory().openSession();
    }

    public void beginTransaction()
    {
        getCurrentSession().beginTransaction();
    }

    public void commitTransaction()
    {
        getCurrentSession().getTransaction().commit();
    }

    public void rollbackTransaction()
    {
        getCurrentSession().getTransaction().rollback();
    }
}
