package com.ericsson.cms.search;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Registers the Elasticsearch title search and title sync in the ServiceRegistry at start, where
 * their callers look them up; each connects at its first use.
 */
@Singleton
@Startup
public class ElasticSearchServiceActivator {

    private final ElasticSearchService service = new ElasticSearchService();
    private final ElasticSearchTitleSyncCleanupService syncService = new ElasticSearchTitleSyncCleanupService();

    @PostConstruct
    public void start() {
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        ServiceRegistry.getDefault().register(syncService.getServiceName(), syncService);
    }

    @PreDestroy
    public void stop() {
        ServiceRegistry.getDefault().unregister(service);
        ServiceRegistry.getDefault().unregister(syncService);
        service.stop();
        syncService.stop();
    }
}
