package com.ericsson.neptune.clustermgmt.service;

import com.ericsson.cms.neptune.cluster.service.IClusterService;

/**
 * Starts the cluster of the application when the application starts and hands out its service.
 */
public interface IClusterConfigurationService {

    IClusterService getClusterService();
}
