package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.AssetTypesConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngester;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngester;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;
import com.sysavio.watchpoint.pmm.title.provider.internal.AbstractTitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.internal.DefaultTitleSearchStrategy;
import com.sysavio.watchpoint.pmm.title.provider.internal.TitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.internal.TitleProviderFactory;
import com.sysavio.watchpoint.pmm.title.provider.internal.TitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.template.TitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.validation.ITitleValidationService;
import com.sysavio.watchpoint.pmm.title.validation.TitleValidationService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;

/**
 * Entry point for the Title module. Starts and stops the services that make up the module.
 */
public class TitleActivator {
	private static final String PROVIDER_NAME = "Default";	
	private static final String PLUGIN_ID = "com.sysavio.metadata";
	public static final String PLUGIN_FOLDER_RELATIVE_PATH = "plugins";
	public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";	
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String CONTEXT_CONFIG_FILES [] = { "MetadataBeansContext.xml",
        "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml",
        "META-INF/metadatamanager/MDM_DataSource.xml"};

	private static final Logger logger = Logger.getLogger(TitleActivator.class);

	/**
	 * Order matters here: the Spring context and JPF plugins come first because the metadata
	 * specifications need both. Each service is registered before the next is added, so later
	 * steps can look up earlier ones.
	 */
	public void start() {
		//Initialize the Metadata Manager Beans from the spring context.
		ApplicationContext context = initializeSpringContext();

		//Initialize the JPF framework so that it can run plugins used by the Metadata Manager.
		PluginManager pluginManager = intializeMetadataPlugins();

		//Set up Hibernate - globals
		HibernateContext.getContext().initializeContext();

		// Initialize service providers
		addService(new DefaultTitlePersistenceService());
		addService(new TitleAssetPropertyManager());
		addService(new TitleAssetResourceManager());
		addService(new TitleThumbnailReader());
		addService(new TitleSearchPersistenceService());
		addService(new TitleSearchService());
		addService(new TitleProviderRegistry());
		// The specification manager must be registered before addDefaultTitleProvider and
		// addMetadataFormatSpecifications, which both look it up and cast the result.
		addService(SpecificationManager.newInstance());
		addService(new AssetTypesConfigurationService());


		addService(new TitleValidationService());
		addService(TitleService.getInstance());
		addService(new TitleManager());
		addService(new TitleCopyService());
		addService(new TitleCompareService());
		addService(new TitleActivityService());
		addService(new TitleTemplateProvider());
		addService(new TitleIngestService());
		addService(new TitleIngester());
		addService(new TitleFileManager());

		//buld up the title providers and title specifications 
		addMetadataFormatSpecifications(pluginManager, context);

		// Add default provider after ITitleService is started and the specifications are loaded.
		addDefaultTitleProvider();
		addTitleProviders(pluginManager);
		loadRightsManager(pluginManager);
		
		logger.debug("Title services started");
	}

	/**
	 * Instantiate the Rights Manager and perform any initialization required
	 * @param pluginManager
	 */
	private void loadRightsManager(PluginManager pluginManager) {
		PluginRegistry pluginRegistry = pluginManager.getRegistry();	
		
		//Get Metadata plugin extension point.
		ExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint(PLUGIN_ID, "rightsManager");				
		
		//use the factory to create rights manager
		RightsManagerFactory.createRightsManager(pluginManager, extensionPoint);		
		
	}

	/**
	 * Remove the various component services for this service.
	 */
	public void stop() {
		// Services are removed in roughly the reverse of start order. Hibernate is closed only
		// after they stop.
		removeTitleProviders();

		removeService(ITitleFileManager.class);
		removeService(ITitleIngester.class);
		removeService(ITitleIngestService.class);
		removeService(ITitleTemplateProvider.class);
		removeService(ITitleActivityService.class);
		removeService(ITitleCompareService.class);
		removeService(ITitleCopyService.class);
		removeService(ITitleManager.class);
		removeService(ITitleService.class);
		removeService(ITitleValidationService.class);
		removeService(ISpecificationManager.class);
		removeService(ITitleProviderRegistry.class);
		removeService(ITitleSearchService.class);
		removeService(ITitlePersistenceService.class);

		//Clean up Hibernate - globals
		HibernateContext.getContext().closeContext();

		logger.debug("Title services stopped");
	}



	/**
	 * Adds a service to the service registry.
	 * @param service Service to add and start.
	 */
	private void addService(Service service) {
		// The service is registered under its own service name before start() runs.
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
	}

	/**
	 * Removes a service provider class instance from the ServiceRegistry
	 * @param clazz Service provided to look up and remove.
	 */
	private void removeService(Class<? extends Service> clazz) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		Service service = (Service)registry.lookup(clazz);
		// Lookup can return null for a service that was never registered; stop() then skips it
		// instead of failing.
		if (service != null) {
			service.stop();
			registry.unregister(service);
		}
	}

	/**
	 * Initialize the Title Providers.
	 * @param pluginManager Plugin manager used to provide context for plugins.
	 */
	private void addTitleProviders(PluginManager pluginManager) {
		ITitleProviderRegistry titleProviderRegistry = ServiceRegistry.getDefault().lookup(ITitleProviderRegistry.class);

		// Plugin providers are added after the default provider registered in start().
		Collection<ITitleProvider> titleProviders = loadTitleProviders(pluginManager);

		for (ITitleProvider provider : titleProviders) {
			titleProviderRegistry.addProvider(provider);
		}
	}

	/**
	 * Create and register the title provider that handles all standard content manager title requests.
	 */
	private void addDefaultTitleProvider() {
		ITitleProviderRegistry titleProviderRegistry = ServiceRegistry.getDefault().lookup(ITitleProviderRegistry.class);
		ISpecificationManager specManager = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);

		// This set holds the names of the specifications present when this runs. Specifications
		// added to the manager later are not in it.
		Collection<String> formatNames = new HashSet<String>();
		ITitleSearchStrategy defaultSearchStrategy = new DefaultTitleSearchStrategy();

		//convert the specification collection to spec name collection.
		for (Specification spec : specManager.getAllSpecifications()) {
			formatNames.add(spec.getName());
		}

		// The default provider is keyed by the string form of TitleSearchKey.DEFAULT_SYSTEM_ID.
		AbstractTitleProvider provider = new TitleProvider(TitleSearchKey.DEFAULT_SYSTEM_ID.toString(),
				PROVIDER_NAME, defaultSearchStrategy, formatNames);
		// The strategy gets its back-reference to the provider before the provider is registered,
		// so a registered provider always has a wired strategy.
		defaultSearchStrategy.setTitleProvider(provider);
		titleProviderRegistry.addProvider(provider);
	}

	/**
	 * This method is used to unload the Title Providers. 
	 */
	private void removeTitleProviders() {
		//currently no cleanup needed for title providers.
	}

	/**
	 * Use the JPF Model to create the Title Providers from the JPF plugin model.
	 * @param pluginManager Plugin Manager of the running JPF model.
	 * @return Initialized list of {@link ITitleProvider}s
	 */
	private Collection<ITitleProvider> loadTitleProviders(PluginManager pluginManager) {
		// A HashSet keeps providers that are equal under equals() only once, and does not keep
		// extension order.
		Collection<ITitleProvider> titleProviders = new HashSet<ITitleProvider>();

		PluginRegistry pluginRegistry = pluginManager.getRegistry();

		//Get extension that provide Metadata Title Providers
		ExtensionPoint extensionPoint =	pluginRegistry.getExtensionPoint(PLUGIN_ID, "titleprovider");
		TitleProviderFactory titleProviderFactory = TitleProviderFactory.newInstance();

		Collection<Extension> availableExtensions = extensionPoint.getAvailableExtensions();

		for (Extension extension : availableExtensions) {
			try {
				// A failing extension is logged and skipped, and the remaining extensions still
				// load. The log id is "pluginId:extensionId".
				ITitleProvider provider = titleProviderFactory.createProvider(pluginManager, extension);
				titleProviders.add(provider);
			} catch (Exception e) {
				String id = extension.getDeclaringPluginDescriptor().getId();
				id += ":"+extension.getId();
				logger.error("Failed to load Title Provider for extension["+id+"], error: "+e.getMessage(), e);
			}
		}

		return titleProviders;
	}

	/**
	 * Builds the specifications and places them into the specification manager.
	 * @param pluginManager Plugin manager used to provide context for plugins.
	 * @param context Current spring context for the current PMM application.
	 */
	private void addMetadataFormatSpecifications(PluginManager pluginManager, ApplicationContext context) {
		//Initialize the data type mapping reader.
		DataTypeMappingReader.getInstance(pluginManager);

		SpecificationBuilder specificationBuilder = new SpecificationBuilder(pluginManager, context);

		//build spec map (plugin name to spec)
		specificationBuilder.buildSpecifications();

		ISpecificationManager manager = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);

		// This uses the fully qualified name because the imported SpecificationBuilder name
		// already refers to the metadatamanager class.
		com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder builder = 
			com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder.createInstance(pluginManager, SpecHandlerFactory.getHandlers());

		Collection<Specification> specifications = builder.buildSpecifications();

		for (Specification specification : specifications) {			
			manager.addSpecification(specification);
		}

	}

	private ApplicationContext initializeSpringContext() {
		 logger.debug("Initializing the Metadata Manager spring context...");
         // All three configuration resources are loaded into one context.
         ApplicationContextHelper applicationContextHelper = new ApplicationContextHelper( CONTEXT_CONFIG_FILES);
         logger.debug("Successfully initialized the Metadata Manager spring context.");
         return applicationContextHelper.getContext();
	}

	private PluginManager intializeMetadataPlugins() {
		Properties properties = new Properties();
		
		//Add repository to boot properties
		String installFolder = System.getProperty(PRODUCT_DIR);
		File repo = new File(installFolder, PLUGIN_FOLDER_RELATIVE_PATH);
		properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, repo.getAbsolutePath());
        
		//Start up the JPF model
		JPFActivator activator = new JPFActivator();
        activator.start(properties);
        return activator.getPluginManager();
	}
}
