/*
 * Deployment states of a title on a tracking site.
 */
package com.ericsson.cms.sites.core.entities;

public enum TrackingStatus {
	TARGETED, DEPLOYMENT_IN_PROGRESS, DEPLOYMENT_FAILED, DEPLOYED, NOT_DEPLOYED
}
