/*
 * Builds a TitleProvider from one plug-in extension. It reads id, name and the strategy class
 * name, creates the strategy through the declaring plug-in's class loader and collects the format
 * names. It then adds one TitleProviderInstance for each instance parameter and finally links the
 * strategy back to the provider. Any failure, such as a class that cannot be loaded or one that is
 * not an ITitleSearchStrategy, leaves createProvider as an exception.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;

/**
 * Makes a title provider from an extension of the metadata plug-in's "titleprovider" point:
 * parameters id, name, searchStrategy (class), format (any number of specification names) and
 * instance (any number: id, url and property entries of name and value).
 */
public class TitleProviderFactory {

	protected TitleProviderFactory() {
	}

	public static TitleProviderFactory newInstance() {
		return new TitleProviderFactory();
	}

	public ITitleProvider createProvider(PluginManager pluginManager, Extension extension) throws Exception {
		String id = extension.getParameter("id").valueAsString();
		String name = extension.getParameter("name").valueAsString();
		String strategyClass = extension.getParameter("searchStrategy").valueAsString();

		ClassLoader classLoader = pluginManager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
		// Loading through the declaring plug-in's class loader finds classes packaged in that
		// plug-in; newInstance needs an accessible no-argument constructor.
		ITitleSearchStrategy strategy = (ITitleSearchStrategy) classLoader.loadClass(strategyClass).newInstance();

		Collection<String> formats = new ArrayList<String>();
		for (Extension.Parameter format : extension.getParameters("format")) {
			formats.add(format.valueAsString());
		}

		TitleProvider provider = new TitleProvider(id, name, strategy, formats);
		for (Extension.Parameter instance : extension.getParameters("instance")) {
			Map<String, String> properties = new HashMap<String, String>();
			// If two property entries share a name, HashMap keeps the last value.
			for (Extension.Parameter property : instance.getSubParameters("property")) {
				properties.put(property.getSubParameter("name").valueAsString(),
						property.getSubParameter("value").valueAsString());
			}
			provider.addProviderInstance(new TitleProviderInstance(
					instance.getSubParameter("id").valueAsString(),
					instance.getSubParameter("url").valueAsString(), properties));
		}
		// Done last, so the strategy receives its provider only once all instances are in place.
		strategy.setTitleProvider(provider);
		return provider;
	}
}
