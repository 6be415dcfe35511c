package com.ericsson.cms.neptune.cluster.service;

public interface IClusterService {
}
