package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Map;

/**
 * A plug-in that monitors the distribution or deployment status of the titles of the sites
 * associated with it.
 */
public interface IStatusPlugin {

	String getId();

	/** The configuration of the plug-in ("Display Name" and its own keys). */
	Map<String, String> getConfiguration();

	/** The configurations of the instances of the plug-in, by instance. */
	Map<String, Map<String, String>> getMultiConfiguration();
}
