/*
 * Stateless bean that discovers status plug-ins with ServiceLoader on each call. For each site and
 * status type, it stores which plug-in id monitors that site, in a table reached by native SQL
 * through the current Hibernate session. Lookups combine the two: the stored id is matched against
 * the plug-ins currently loaded for that type.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Keeps the status plug-ins and which sites they monitor (cms/StatusPluginManager/local). The
 * plug-ins are the IStatusPlugin implementations registered for java.util.ServiceLoader; a
 * plug-in whose configuration has a "Type" (a StatusPluginType name) serves that type only. The
 * associations are rows of sites_site_status_plugin.
 */
@Stateless
public class StatusPluginManager implements IStatusPluginManager {

	private static final Logger logger = Logger.getLogger(StatusPluginManager.class);

	private static final String TYPE = "Type";

	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	public Collection<IStatusPlugin> getPlugins(StatusPluginType type) {
		List<IStatusPlugin> plugins = new ArrayList<IStatusPlugin>();
		// Loading again on each call yields new plug-in instances, found through the class loader
		// of the interface.
		for (IStatusPlugin plugin : ServiceLoader.load(IStatusPlugin.class, IStatusPlugin.class.getClassLoader())) {
			String pluginType = plugin.getConfiguration() == null ? null : plugin.getConfiguration().get(TYPE);
			// A plug-in with a null configuration or no Type key is offered for both types; the
			// type match ignores case, so distribution_status matches DISTRIBUTION_STATUS.
			if (pluginType == null || pluginType.equalsIgnoreCase(type.name())) {
				plugins.add(plugin);
			}
		}
		return plugins;
	}

	@Override
	public IStatusPlugin getAssociatedPluginForSite(Integer siteId, StatusPluginType type) {
		// uniqueResult expects at most one row per site and type, which associate maintains by
		// deleting before it inserts.
		Object pluginId = getSession().createSQLQuery("select plugin_id from sites_site_status_plugin "
				+ "where site_id = :siteId and plugin_type = :type")
				.setParameter("siteId", siteId).setParameter("type", type.name()).uniqueResult();
		if (pluginId == null) {
			return null;
		}
		// A stored id that is not among the loaded plug-ins of that type is logged and answered as
		// no association.
		for (IStatusPlugin plugin : getPlugins(type)) {
			if (pluginId.equals(plugin.getId())) {
				return plugin;
			}
		}
		logger.warn("Status plug-in " + pluginId + " of site " + siteId + " is not installed");
		return null;
	}

	/** Makes the plug-in the site's monitor of the status type, in place of any other. */
	@Override
	public void associate(String pluginId, StatusPluginType type, Integer siteId, boolean startMonitoring) {
		// Delete then insert replaces whichever plug-in held this site and type; both statements
		// run in the caller's session.
		getSession().createSQLQuery("delete from sites_site_status_plugin where site_id = :siteId and plugin_type = :type")
				.setParameter("siteId", siteId).setParameter("type", type.name()).executeUpdate();
		getSession().createSQLQuery("insert into sites_site_status_plugin (site_id, plugin_type, plugin_id, monitoring) "
				+ "values (:siteId, :type, :pluginId, :monitoring)")
				.setParameter("siteId", siteId).setParameter("type", type.name()).setParameter("pluginId", pluginId)
				.setParameter("monitoring", startMonitoring).executeUpdate();
	}

	@Override
	public void dissociate(String pluginId, StatusPluginType type, Collection<Integer> siteIds) {
		// Null or empty ids return early, so an empty IN list never reaches the SQL.
		if (siteIds == null || siteIds.isEmpty()) {
			return;
		}
		getSession().createSQLQuery("delete from sites_site_status_plugin where plugin_id = :pluginId "
				+ "and plugin_type = :type and site_id in (:siteIds)")
				.setParameter("pluginId", pluginId).setParameter("type", type.name())
				.setParameterList("siteIds", siteIds).executeUpdate();
	}
}
