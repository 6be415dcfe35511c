/*
 * The two status kinds by which plug-ins and site associations are keyed.
 */
package com.ericsson.cms.sites.monitoring.plugins;

public enum StatusPluginType {
	DEPLOYMENT_STATUS, DISTRIBUTION_STATUS
}
