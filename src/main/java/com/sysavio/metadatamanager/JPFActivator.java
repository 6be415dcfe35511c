/*
 * Creates a JPF plug-in manager from the given properties. It then scans each comma-separated
 * folder named by the repositories property and publishes every entry that yields a plug-in
 * location, all in one call. getPluginManager returns null until start has run.
 */
package com.sysavio.metadatamanager;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.standard.StandardPluginLocation;
import org.java.plugin.util.ExtendedProperties;

/**
 * Starts the JPF plug-in framework on the plug-in folders named (comma separated) by the boot
 * property org.java.plugin.boot.pluginsRepositories: every plug-in folder or archive found there
 * is published to a new plug-in manager.
 */
public class JPFActivator {

	public static final String PLUGINS_REPOSITORIES = "org.java.plugin.boot.pluginsRepositories";

	private static final Logger logger = Logger.getLogger(JPFActivator.class);

	private PluginManager pluginManager;

	public void start(Properties properties) {
		ExtendedProperties config = new ExtendedProperties(properties);
		pluginManager = ObjectFactory.newInstance(config).createManager();
		List<PluginManager.PluginLocation> locations = new ArrayList<PluginManager.PluginLocation>();
		String repositories = properties.getProperty(PLUGINS_REPOSITORIES, "");
		// A missing or empty property splits into one empty entry, which is logged and skipped,
		// while "a, b" gives folders a and b after trimming.
		for (String repository : repositories.split(",")) {
			File folder = new File(repository.trim());
			// listFiles returns null when the path is not a readable directory, so that path is
			// skipped as well.
			File[] entries = folder.listFiles();
			if (repository.trim().isEmpty() || entries == null) {
				logger.warn("No plug-in folder " + folder.getAbsolutePath());
				continue;
			}
			for (File entry : entries) {
				try {
					PluginManager.PluginLocation location = StandardPluginLocation.create(entry);
					if (location != null) {
						locations.add(location);
					}
				} catch (MalformedURLException e) {
					logger.warn("Skipping plug-in " + entry + ": " + e.getMessage());
				}
			}
		}
		try {
			pluginManager.publishPlugins(locations.toArray(new PluginManager.PluginLocation[locations.size()]));
		} catch (JpfException e) {
			// A publishing failure ends start with an unchecked exception, but the manager field
			// is already set by then.
			throw new IllegalStateException("The plug-ins cannot be published", e);
		}
		logger.info("Published " + locations.size() + " plug-in(s)");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
