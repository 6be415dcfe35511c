package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.sysavio.metadatamanager.search.AssetSearchService;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Builds the Spring context of the title module from its configuration files on the class path
 * and keeps it for getInstance; the last context built is the one handed out.
 */
public class ApplicationContextHelper
{
    private static final String SESSION_FACTORY_BEAN = "sessionFactory";

    private static ApplicationContextHelper instance;

    private final ApplicationContext context;

    public ApplicationContextHelper(String[] contextConfigFiles)
    {
        context = new ClassPathXmlApplicationContext(contextConfigFiles);
        synchronized (ApplicationContextHelper.class)
        {
            instance = this;
        }
    }

    /**
     * @return the helper of the context built last, or null before any was built.
     */
    public static synchronized ApplicationContextHelper getInstance()
    {
        return instance;
    }

    public ApplicationContext getContext()
    {
        return context;
    }

    public SessionFactory getSessionFactory()
    {
        return (SessionFactory) context.getBean(SESSION_FACTORY_BEAN);
    }

    public AssetSearchService getAssetSearchService()
    {
        return context.getBean(AssetSearchService.class);
    }
}
