package com.ericsson.neptune.clustermgmt.service;

import com.ericsson.cms.neptune.cluster.Cluster;

/**
 * Names shared by the users of the cluster.
 */
public final class ClusterConstant {

    /**
     * The configuration path of the cluster that the application services use.
     */
    public static final String CLUSTER_CONFIG_PATH = Cluster.DEFAULT_CONFIG_PATH;

    private ClusterConstant() {
    }
}
