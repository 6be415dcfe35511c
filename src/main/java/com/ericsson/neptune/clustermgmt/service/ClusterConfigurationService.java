package com.ericsson.neptune.clustermgmt.service;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Joins this node to the application's Hazelcast cluster when the application starts, and
 * leaves it when the application stops. The beans that depend on
 * "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService" start
 * once the cluster is up.
 */
@Singleton(name = "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@Startup
@Local(IClusterConfigurationService.class)
public class ClusterConfigurationService implements IClusterConfigurationService {

    private static final Logger logger = Logger.getLogger(ClusterConfigurationService.class);

    @PostConstruct
    public void start() {
        IClusterService service = getClusterService();
        logger.info("Joined the cluster as " + service.getLocalMember() + (service.isMaster() ? ", the master" : ""));
    }

    @PreDestroy
    public void stop() {
        Cluster.shutdown();
    }

    @Override
    public IClusterService getClusterService() {
        return Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
    }
}
