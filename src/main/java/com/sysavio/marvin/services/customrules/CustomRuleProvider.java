/*
 * Loads the custom rule plug-ins once per process and serves the rules through a single shared
 * instance. The constructor gathers plug-in locations from a class-path index and from the
 * product's plug-in folder, publishes them to a JPF plug-in manager, and maps each connected
 * extension's "class" parameter to its extension. Rules are made only on request: the declaring
 * plug-in is activated, the class is loaded through that plug-in's class loader, and the instance
 * is cached. The two public methods synchronize on the instance, and the constructor runs inside
 * the synchronized getInstance, so the maps are only touched under that lock.
 */
package com.sysavio.marvin.services.customrules;

import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRule;
import com.sysavio.cms.rules.customrules.CustomValidationRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.standard.StandardPluginLocation;

/**
 * Finds the custom rules, which are JPF plug-ins: each plug-in's plugin.xml connects extensions
 * to the point "customRule" of the plug-in "com.sysavio.cms.rules.custom", one a rule, with the
 * parameter "class" naming a CustomNormalizationRule or CustomValidationRule. The plug-ins are
 * those listed in the class-path resource plugins.index beside this class and those installed
 * under ${com.sysavio.cms.product.dir}/plugins/rules/custom/&lt;plug-in&gt;/plugin.xml.
 */
public class CustomRuleProvider {

	private static final Logger logger = Logger.getLogger(CustomRuleProvider.class);

	static final String CORE_PLUGIN_ID = "com.sysavio.cms.rules.custom";
	static final String EXTENSION_POINT = "customRule";
	static final String CLASS_PARAMETER = "class";
	static final String PLUGIN_INDEX = "com/sysavio/marvin/services/customrules/plugins.index";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	/**
	 * Joined to the product directory later; for example, a product directory of /opt/p gives
	 * /opt/p/plugins/rules/custom on Unix.
	 */
	private static final String PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "rules" + File.separator + "custom";

	private static CustomRuleProvider instance;

	private final PluginManager pluginManager;

	// Class name to its extension, in the order the plug-ins declare them.
	private final Map<String, Extension> extensions = new LinkedHashMap<String, Extension>();

	// Class name to its instance, made once.
	private final Map<String, CustomRule> instances = new LinkedHashMap<String, CustomRule>();

	/**
	 * Synchronized so that concurrent first calls still build just one provider and scan the
	 * plug-ins once.
	 */
	public static synchronized CustomRuleProvider getInstance() {
		if (instance == null) {
			instance = new CustomRuleProvider();
		}
		return instance;
	}

	private CustomRuleProvider() {
		pluginManager = ObjectFactory.newInstance().createManager();
		// A publishing failure is only logged, so the provider may end up with no extension point
		// and no rules rather than failing to construct.
		try {
			pluginManager.publishPlugins(findPlugins().toArray(new PluginLocation[0]));
		} catch (JpfException e) {
			logger.error("Custom rule plug-ins could not be published", e);
		}
		ExtensionPoint point = null;
		try {
			// If this lookup throws, the map stays empty and every later instance request throws
			// CustomRuleLoadException.
			point = pluginManager.getRegistry().getExtensionPoint(CORE_PLUGIN_ID, EXTENSION_POINT);
		} catch (IllegalArgumentException e) {
			logger.error("The custom rule extension point is not registered", e);
		}
		if (point != null) {
			for (Object o : point.getConnectedExtensions()) {
				Extension ext = (Extension) o;
				Extension.Parameter param = ext.getParameter(CLASS_PARAMETER);
				if (param != null) {
					// Extensions without a "class" parameter are skipped; a repeated class name
					// replaces the earlier extension but keeps its first position in iteration
					// order.
					extensions.put(param.valueAsString(), ext);
				}
			}
		}
		logger.info("Custom rules found: " + extensions.keySet());
	}

	/**
	 * The custom rules of a package (NORMALIZATION or VALIDATION; other packages have none).
	 */
	public synchronized List<CustomRule> getCustomRules(String packageName) throws CustomRuleLoadException {
		List<CustomRule> result = new ArrayList<CustomRule>();
		for (String className : extensions.keySet()) {
			// Every known rule is instantiated, whatever its package, so one rule that fails to
			// load aborts the whole list.
			CustomRule rule = getCustomRuleInstance(className);
			// Matching ignores case, so "validation" works too; a null or other package name
			// matches nothing and yields an empty list.
			if (("NORMALIZATION".equalsIgnoreCase(packageName) && rule instanceof CustomNormalizationRule)
					|| ("VALIDATION".equalsIgnoreCase(packageName) && rule instanceof CustomValidationRule)) {
				result.add(rule);
			}
		}
		return result;
	}

	/**
	 * The rule of that class, loaded from its plug-in.
	 */
	public synchronized CustomRule getCustomRuleInstance(String className) throws CustomRuleLoadException {
		// Only successful loads are cached, so a class that failed is retried on the next call.
		CustomRule rule = instances.get(className);
		if (rule != null) {
			return rule;
		}
		Extension ext = extensions.get(className);
		if (ext == null) {
			throw new CustomRuleLoadException("No custom rule plug-in provides " + className);
		}
		try {
			// Activation comes first so that the plug-in's class loader can see the plug-in's own
			// classes.
			pluginManager.activatePlugin(ext.getDeclaringPluginDescriptor().getId());
			ClassLoader loader = pluginManager.getPluginClassLoader(ext.getDeclaringPluginDescriptor());
			// Needs a no-argument constructor; a missing or inaccessible one raises a
			// ReflectiveOperationException, which is wrapped below.
			Object o = loader.loadClass(className).getDeclaredConstructor().newInstance();
			if (!(o instanceof CustomRule)) {
				throw new CustomRuleLoadException(className + " is not a custom rule");
			}
			rule = (CustomRule) o;
		} catch (PluginLifecycleException e) {
			throw new CustomRuleLoadException("Cannot activate the plug-in of " + className, e);
		} catch (ReflectiveOperationException e) {
			throw new CustomRuleLoadException("Cannot load " + className, e);
		}
		instances.put(className, rule);
		return rule;
	}

	private static List<PluginLocation> findPlugins() {
		List<PluginLocation> locations = new ArrayList<PluginLocation>();
		ClassLoader cl = CustomRuleProvider.class.getClassLoader();
		InputStream in = cl.getResourceAsStream(PLUGIN_INDEX);
		if (in == null) {
			logger.error("Missing " + PLUGIN_INDEX);
		} else {
			// Closing the reader also closes the resource stream.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// One class-path resource path per line; trimmed lines that are blank or start
					// with # are comments.
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					URL manifest = cl.getResource(line);
					if (manifest == null) {
						logger.error("Missing custom rule plug-in manifest " + line);
					} else {
						locations.add(new StandardPluginLocation(manifest, manifest));
					}
				}
			} catch (IOException e) {
				logger.error("Cannot read " + PLUGIN_INDEX, e);
			}
		}
		String productDir = System.getProperty(PRODUCT_DIR);
		if (productDir != null) {
			// listFiles returns null when the folder is missing or unreadable, and only
			// subdirectories are considered as plug-ins.
			File[] folders = new File(productDir, PLUGIN_FOLDER_RELATIVE_PATH).listFiles(File::isDirectory);
			if (folders != null) {
				for (File folder : folders) {
					try {
						PluginLocation location = StandardPluginLocation.create(folder);
						// Folders that yield no location are skipped without a log entry.
						if (location != null) {
							locations.add(location);
						}
					} catch (MalformedURLException e) {
						logger.error("Cannot read the custom rule plug-in in " + folder, e);
					}
				}
			}
		}
		return locations;
	}
}
