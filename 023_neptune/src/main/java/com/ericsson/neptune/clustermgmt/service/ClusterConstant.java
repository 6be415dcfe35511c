package com.ericsson.neptune.clustermgmt.service;

public class ClusterConstant {
}
