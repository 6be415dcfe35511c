package com.ericsson.neptune.clustermgmt.service;

public interface IClusterConfigurationService {
}
