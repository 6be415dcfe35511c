/*
 * Builds one spec handler for each plugin extension of the specification extension point and
 * registers them in SpecHandlerFactory's handler map. For each extension, a Spring XML file named
 * by the spechandler parameter is loaded into a child of the main application context with the
 * plugin's class loader, and the bean whose id equals the alias becomes the handler. Optional
 * parameters then attach a mapping resource, a TTV xpaths stream, to and from translators and a
 * schematron validator, and a rule manager is attached in every case. Classes named by parameters
 * are loaded through the plugin class loader and built by reflection, and the helpers rethrow
 * failures as RuntimeException.
 */
package com.sysavio.metadatamanager.conf;

import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.RuleManagerBase;
import com.sysavio.metadatamanager.util.MappingFileParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpecificationBuilder {
	private static final Logger logger = Logger.getLogger(SpecificationBuilder.class);


	private static final String PLUGIN_ID = "com.sysavio.metadata";
	private static final String EXTENSION_POINT_ID = "specification";

	private PluginManager pluginManager = null;

	protected MetadataManagerDAO metadataManagerDAO;
	protected RuleManagerDAO ruleManagerDAO;

	/**
	 * Reused for each extension in turn; after buildSpecifications it refers to the last handler
	 * built.
	 */
	protected ISpecHandler specHandler;
	/**
	 * Keyed by alias; a later extension with the same alias replaces the earlier entry.
	 */
	protected Map<String, ISpecHandler> specHandlerMap;
	/**
	 * Holds the mapping resource URL for each alias that sets a non-blank mappingResource.
	 */
	protected Map<String, URL> identifierMappingResourceMap;

	private ApplicationContext context;

	public SpecificationBuilder(PluginManager pluginManager, ApplicationContext context) {
		this.pluginManager = pluginManager;
		this.context = context;
		this.specHandlerMap = new HashMap<String, ISpecHandler>();
		this.identifierMappingResourceMap = new HashMap<String, URL>();

		// Both DAOs are looked up by bean name, so construction fails if the main context lacks
		// either bean; ruleManagerDAO is given to every rule manager built below.
		this.metadataManagerDAO = (MetadataManagerDAO) context.getBean("metadataManagerDAOImpl");
		this.ruleManagerDAO = (RuleManagerDAO) context.getBean("ruleManagerDAOImpl");
	}

	public void buildSpecifications() {

		logger.info("Building Specifications");

		PluginRegistry pluginRegistry = this.pluginManager.getRegistry();
		ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
		Collection<Extension> extensions = point.getAvailableExtensions();
		for (Extension extension:extensions) {
			PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
			PluginClassLoader classLoader = this.pluginManager.getPluginClassLoader(descriptor);


			// The alias is required because it names the handler bean, keys both maps and prefixes
			// the validator name.
			String alias = extension.getParameter("alias").valueAsString();
			if (alias == null || alias.equals("")) {
				throw new RuntimeException("Alias Not Specified!");
			}

			String contextFile = extension.getParameter("spechandler").valueAsString();
			URL url = classLoader.getResource(contextFile);

			// Only the URL's path is kept and prefixed with file:, so the Spring file is expected
			// to resolve to a plain file URL.
			String path = url.getPath();
			path = "file:"+path;


			// With the main context as parent, beans in the plugin file can refer to main beans;
			// the class loader is set before refresh reads the definitions, so plugin classes
			// resolve.
			FileSystemXmlApplicationContext contexte = new FileSystemXmlApplicationContext(context);
			contexte.setConfigLocation(path);
			contexte.setClassLoader(classLoader);
			contexte.refresh();
			// The bean id must equal the alias, and the bean must implement ISpecHandler or the
			// cast fails.
			specHandler  =  (ISpecHandler)contexte.getBean(alias);
			specHandler.setAlias(alias);
			Extension.Parameter param = extension.getParameter("mappingResource");
			if (param != null) {
				String mappingResource = param.valueAsString();
				if (mappingResource != null && !mappingResource.equals("")) {
					url = classLoader.getResource(mappingResource);
					specHandler.setMappingResourceUrl(url);
					identifierMappingResourceMap.put(alias, url);
				}
			}

			param = extension.getParameter("specSpecificTTVXpathsFileName");
			if (param != null) {
				String specSpecificTTVXpathsFileName = param.valueAsString();
				if (specSpecificTTVXpathsFileName != null && !specSpecificTTVXpathsFileName.equals("")) {
					// The stream is handed to the handler still open and is not closed here;
					// getResourceAsStream gives null if the name is not found.
					InputStream specSpecificTTVXpathsFileNameStream = classLoader.getResourceAsStream(specSpecificTTVXpathsFileName);
					specHandler.setSpecSpecificTTVXpathsStream(specSpecificTTVXpathsFileNameStream);
				}
			}

			// Without toTTV the handler gets null; with it, the toTtvTranslator parameter must
			// name a class.
			ITranslator toTranslator = null;
			param = extension.getParameter("toTTV");
			if (param != null) {
				String toTTVXslPath = param.valueAsString();
				toTranslator = createToTranslator(extension, classLoader, toTTVXslPath);
			} 
			specHandler.setToTTV(toTranslator);

			// fromTTV follows the same rules, using the fromTtvTranslator class parameter.
			ITranslator fromTranslator = null;
			param = extension.getParameter("fromTTV");
			if (param != null) {
				String fromTTVXslPath = param.valueAsString();				
				fromTranslator = createFromTranslator(extension, classLoader, fromTTVXslPath);
			}
			specHandler.setFromTTV(fromTranslator);

			param = extension.getParameter("schematronValidator");
			if (param != null) {
				String validatorFilePath = param.valueAsString();
				if (validatorFilePath != null && !validatorFilePath.equals("")) {
					InputStream validatorStream = classLoader.getResourceAsStream(validatorFilePath);
					// The validator is constructed with the name alias+Validator, the same key it
					// gets in the map, so alias spec gives specValidator.
					IValidator validator = createValidator(extension, classLoader, alias, validatorStream);
					Map validatorMap = new HashMap<String, IValidator>();
					validatorMap.put(alias+"Validator", validator);
					specHandler.setRuleValidators(validatorMap);
				}
			}
			// Every extension needs a ruleManager class parameter, since the rule manager is
			// created whether or not a default rule set is given.
			RuleManagerBase ruleManager = createRuleManager(extension, classLoader);
			ruleManager.setSpec(alias);
			ruleManager.setRuleManagerDAO(ruleManagerDAO);

			param = extension.getParameter("defaultRuleSet");
			if (param != null) {
				String defaultRuleSetFilePath = param.valueAsString();
				if (defaultRuleSetFilePath != null && !defaultRuleSetFilePath.equals("")) {
					InputStream ruleSetStream = classLoader.getResourceAsStream(defaultRuleSetFilePath);
					// The rule set file is parsed into a map of names to Boolean values and set on
					// the rule manager.
					Map<String, Boolean> defaultRuleSetMap =
							MappingFileParser.readFieldMappingWithBooleanValue(ruleSetStream);
					ruleManager.setDefaultRuleSet(defaultRuleSetMap);
				}
			}
			specHandler.setRuleManager(ruleManager);
			// The handler is stored only after all its parts are set.
			specHandlerMap.put(alias, specHandler);
		}
		// Needs to be got so the constructor fires (after SpecHandlers have been set up)
		context.getBean("specHandlerFactory");
		// putAll merges into the factory's shared map, adding handlers for new aliases and
		// replacing those with the same alias.
		SpecHandlerFactory.getHandlers().putAll(specHandlerMap);
		logger.info("Finished building Specifications");
	}

	/**
	 * Only XslTranslator receives the plugin class loader and the toTTV path through its
	 * two-argument constructor; any other class is built with its no-argument constructor and the
	 * path is ignored. Reflection failures, including a missing constructor, become a
	 * RuntimeException naming the class.
	 */
	@SuppressWarnings("unchecked")
	private ITranslator createToTranslator(Extension extension, PluginClassLoader classLoader, String xslPath) throws RuntimeException {
		Class<ITranslator> toTranslatorClass = (Class<ITranslator>) loadClass(extension, classLoader, "toTtvTranslator");
		ITranslator toTranslator;
		try {
			if (toTranslatorClass.getCanonicalName()
					.equals("com.sysavio.metadatamanager.specimpl.XslTranslator")) {
				toTranslator = toTranslatorClass.getConstructor(ClassLoader.class, String.class).newInstance(classLoader, xslPath);
			} else {
				toTranslator = toTranslatorClass.newInstance();
			} 
		} catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + toTranslatorClass.getName(), e);
		}
		return toTranslator;
	}

	/**
	 * Same construction rules as createToTranslator, with the class read from the
	 * fromTtvTranslator parameter.
	 */
	@SuppressWarnings("unchecked")
	private ITranslator createFromTranslator(Extension extension, PluginClassLoader classLoader, String xslPath) throws RuntimeException {
		Class<ITranslator> fromTranslatorClass = (Class<ITranslator>) loadClass(extension, classLoader, "fromTtvTranslator");
		ITranslator fromTranslator;
		try {
			if (fromTranslatorClass.getCanonicalName()
					.equals("com.sysavio.metadatamanager.specimpl.XslTranslator")) {
				fromTranslator = fromTranslatorClass.getConstructor(ClassLoader.class, String.class).newInstance(classLoader, xslPath);
			} else {
				fromTranslator = fromTranslatorClass.newInstance();
			} 
		} catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + fromTranslatorClass.getName(), e);
		}
		return fromTranslator;
	}

	/**
	 * The rule manager class needs an accessible no-argument constructor.
	 */
	@SuppressWarnings("unchecked")
	private RuleManagerBase createRuleManager(Extension extension, PluginClassLoader classLoader) throws RuntimeException {
		Class<RuleManagerBase> ruleManagerClass = (Class<RuleManagerBase>) loadClass(extension, classLoader, "ruleManager");
		RuleManagerBase ruleManager;
		try {
			ruleManager = ruleManagerClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + ruleManagerClass.getName(), e);
		}
		return ruleManager;
	}

	/**
	 * The validator class needs a constructor taking the validator name, the schematron stream and
	 * a class loader, in that order.
	 */
	@SuppressWarnings("unchecked")
	private IValidator createValidator(Extension extension, PluginClassLoader classLoader, String alias, InputStream validatorStream) throws RuntimeException {
		Class<IValidator> validatorClass = (Class<IValidator>) loadClass(extension, classLoader, "validator");
		IValidator validator;
		try {
			validator = validatorClass.getConstructor(String.class, InputStream.class, ClassLoader.class).newInstance(alias+"Validator", validatorStream, classLoader);
		} catch (Exception e) {
			throw new RuntimeException("Failed to create instance of " + validatorClass.getName(), e);
		}
		return validator;
	}

	/**
	 * A missing or blank parameter and a class the plugin loader cannot find both end in a
	 * RuntimeException, which stops buildSpecifications before any handler reaches the factory.
	 */
	private Class<?> loadClass(Extension extension, PluginClassLoader classLoader, String paramName) throws RuntimeException {
		Extension.Parameter className = extension.getParameter(paramName);
		String classNameStr = (className != null)? className.valueAsString(): null;
		if (classNameStr == null || classNameStr.trim().length() == 0) {
			throw new RuntimeException("CLass not configured -  " + paramName + "Make sure to set the class in the plugin ");
		} else {
			try {
				return classLoader.loadClass(classNameStr);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("Failed to load class " + classNameStr,e);
			}
		}
	}

}
