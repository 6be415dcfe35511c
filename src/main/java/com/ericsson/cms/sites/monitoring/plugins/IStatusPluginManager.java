package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;

import javax.ejb.Local;

/**
 * Keeps the status plug-ins and which sites they monitor (JNDI cms/StatusPluginManager/local).
 */
@Local
public interface IStatusPluginManager {

	Collection<IStatusPlugin> getPlugins(StatusPluginType type);

	IStatusPlugin getAssociatedPluginForSite(Integer siteId, StatusPluginType type);

	void associate(String pluginId, StatusPluginType type, Integer siteId, boolean startMonitoring);

	void dissociate(String pluginId, StatusPluginType type, Collection<Integer> siteIds);
}
