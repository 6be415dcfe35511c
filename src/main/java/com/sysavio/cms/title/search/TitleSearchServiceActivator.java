package com.sysavio.cms.title.search;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Registers the title search in the ServiceRegistry at start, where TitleSearchServiceProxy and
 * the other callers look it up.
 */
@Singleton
@Startup
public class TitleSearchServiceActivator {

    private final TitleSearchService service = new TitleSearchService();

    @PostConstruct
    public void start() {
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    @PreDestroy
    public void stop() {
        ServiceRegistry.getDefault().unregister(service);
        service.stop();
    }
}
