package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus {
	TARGETED, READY_FOR_DISTRIBUTION, WAITING_FOR_DEPENDENCY, IN_PROGRESS, DISTRIBUTED, FAILED
}
