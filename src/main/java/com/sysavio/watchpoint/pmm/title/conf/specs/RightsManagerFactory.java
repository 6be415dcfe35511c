package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Holds the rights manager of the product: the class named by the parameter "class" of the first
 * extension of the metadata plug-in's "rightsManager" extension point, else RightsManager.
 */
public final class RightsManagerFactory {

	private static final Logger logger = Logger.getLogger(RightsManagerFactory.class);

	private static final String CLASS_PARAMETER = "class";

	private static IRightsManager rightsManager;

	private RightsManagerFactory() {
	}

	public static synchronized void createRightsManager(PluginManager pluginManager, ExtensionPoint extensionPoint) {
		rightsManager = null;
		Collection<Extension> extensions = extensionPoint == null ? null : extensionPoint.getConnectedExtensions();
		if (extensions != null && !extensions.isEmpty()) {
			Extension extension = extensions.iterator().next();
			String className = extension.getParameter(CLASS_PARAMETER).valueAsString();
			try {
				ClassLoader classLoader = pluginManager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
				rightsManager = (IRightsManager) classLoader.loadClass(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Failed to create the rights manager " + className, e);
			}
		}
		if (rightsManager == null) {
			rightsManager = new RightsManager();
		}
		logger.debug("Rights manager: " + rightsManager.getClass().getName());
	}

	/**
	 * @return the rights manager made at start, else the default one.
	 */
	public static synchronized IRightsManager getRightsManager() {
		if (rightsManager == null) {
			rightsManager = new RightsManager();
		}
		return rightsManager;
	}
}
