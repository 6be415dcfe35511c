package com.ericsson.cms.sites.core.entities;

/**
 * The distribution status of a site title; stored by ordinal (DISTRIBUTED is 3), so new
 * statuses go at the end.
 */
public enum DistributionStatus {
	TARGETED, READY_FOR_DISTRIBUTION, IN_PROGRESS, DISTRIBUTED, FAILED, WAITING_FOR_DEPENDENCY
}
