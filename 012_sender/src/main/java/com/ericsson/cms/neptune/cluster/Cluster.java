package com.ericsson.cms.neptune.cluster;

public class Cluster {
}
