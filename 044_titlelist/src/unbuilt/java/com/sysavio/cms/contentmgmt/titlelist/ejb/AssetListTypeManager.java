package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.sysavio.cms.contentmgmt.titlelist.jaxb.FileDefinitionParserXML;
import com.sysavio.cms.contentmgmt.titlelist.jaxb.JaxbTitleListType;
import com.sysavio.cms.contentmgmt.titlelist.jaxb.TitleListModelConverter;
import com.sysavio.cms.contentmgmt.titlelist.model.AssetListType;
import com.sysavio.cms.contentmgmt.titlelist.model.Field;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListTypeErrorCode;
import com.sysavio.cms.contentmgmt.titlelist.service.AssetListTypeValidationException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListDeleteValidator;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeManager;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeService;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.ejb.EJB;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.registry.IntegrityCheckReport.ReportItem;
import org.java.plugin.registry.IntegrityCheckReport.Severity;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;

/**
 * This class responsible for loading all the title list type plugins
 */
@Service(objectName = "AssetListManagement:service=com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeService")
@Depends("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
public class AssetListTypeManager implements IAssetListTypeService, IAssetListTypeManager
{
	private Logger logger = Logger.getLogger(AssetListTypeManager.class);
	
	// plugin errors
	private Map<String, AssetListTypeValidationException> pluginLoadingErrors;
	private List<ReportItem> pluginIntegrityErrors;
	
	// title list types
	ExtensionPoint titleListTypes;
	private List<AssetListType> titleListPluginsLoaded;	
	PluginManager pluginManagerTitleList;	
	
	/**
	 * Available at start() because the service declares a dependency on the configuration service.
	 */
	@EJB
	IConfigurationService configurationService;

	public static final String JAXB_PACKAGE_CONTEXT = "com.sysavio.cms.contentmgmt.titlelist.jaxb";

	public static final String TITLELIST_TYPE_PLUGIN_NAME = "com.sysavio.cms.contentmgmt.titlelist.type";//This is from plugin.xml title list type file name
	public static final String TITLELIST_TYPE_EXT_POINT_NAME = "titleListType";//This is from plugin.xml external file name
	
	public static final String TITLELIST_PLUGIN_NAME = "titleListTypeName";
	public static final String TITLELIST_PLUGIN_DISPLAY_NAME = "titleListTypeDisplayName";
	
	public static final String TITLELIST_DEFINITION_FILE_PARAMETER_NAME = "titleListTypeDefinitionFile";
	public static final String TITLELIST_VALIDATOR_PARAMETER_NAME = "titleListValidatorName";
	public static final String TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME = "titleListDeleteValidatorName";
	public static final String TITLELIST_EXPORTER_PARAMETER_NAME = "titleListExporterName";
	
	public static final String TITLELIST_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "titlelist";
	
	public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

	/**
	 * Will initialize all the plugins based on the jpf framework
	 * Will make sure that the plugins are properly loaded and will list all of the errors
	 * 
	 * @throws Exception
	 *             if something goes wrong
	 */
	@SuppressWarnings("unchecked")
	public void start() throws Exception
	{
		pluginLoadingErrors = new HashMap<String, AssetListTypeValidationException>();
		pluginIntegrityErrors = new ArrayList<ReportItem>();
		
		// The plugin manager must exist before the integrity check and extension-point lookup
		// below, and both error collections must already exist because every later step reports
		// through addError.
		pluginManagerTitleList = intializeTitleListPlugins();//Initialize the title list plugins loaded
		
		//This will check the integrity of the plugins loaded
		IntegrityCheckReport checkReport = pluginManagerTitleList.getRegistry().checkIntegrity(null, true);
			
		//Iterate all the report items and add all those with severity of ERROR to the pluginIntegrityErrors list
		for (ReportItem reportItem : checkReport.getItems()) 
		{
			// Only ERROR items fail the start; warnings and info items from the integrity report
			// are dropped.
			if (reportItem.getSeverity().equals(Severity.ERROR)) 
			{
				pluginIntegrityErrors.add(reportItem);
			}
		}
			
		//The main plugin for the title list, which should be the only one for this
		titleListTypes = getTitleListTypesExtensionPoint(pluginManagerTitleList);
	
		//This will validate the plugins parameters
		validatePluginsNames(pluginManagerTitleList);
		validatePluginsParameters(pluginManagerTitleList);
		
		titleListPluginsLoaded = new ArrayList<AssetListType>();
			
		//Iterate all the extensions, which will be all title list type plugins implementations installed,
		//Start each one on the for loop
		for (Iterator<Extension> it = titleListTypes.getConnectedExtensions().iterator(); it.hasNext();) 
		{
			Extension ext = it.next();
			loadTitleListTypePlugin(ext);
		}
		
		// Problems found during loading are collected rather than thrown, so one bad plugin does
		// not stop the others from being checked. Any collected error then fails the whole start
		// with a single RuntimeException, after every problem has been logged.
		if (pluginLoadingErrors.isEmpty() && pluginIntegrityErrors.isEmpty()) 
		{
			showSuccessMessage();
		}
		else
		{
			showMessageErrors();
			stop();
			throw new RuntimeException("Failed to load the title list type plugins !");
		}
	}

	/**
	 * Shuts down the plugin manager when the plugins loading stops
	 */
	public void stop()
	{
		System.out.println("Title List Type Plugins Loading Interrupted !");
		if (pluginManagerTitleList != null)
		{
			pluginManagerTitleList.shutdown();
			pluginManagerTitleList = null;
		}
	}

	/**
	 * Will search for all the plugins loaded and iterate them and return the validator for the title list type specified
	 * 
	 * @return the loaded TitleListTypeValidator class for the same title list type
	 * @see com.sysavio.cms.contentmgmt.titlelist.service.IAssetListValidator
	 */
	@Override
	public IAssetListValidator getValidatorByTypeName(String typeName)
	{
		IAssetListValidator validator = null;
		//search all loaded plugins for the type name specified
		for (AssetListType assetListType : titleListPluginsLoaded)
		{
			if (assetListType.getName().equals(typeName)) 
			{
				validator = assetListType.getTitleListTypeValidator();
			}
		}
		
		return validator;
	}
	
	/**
	 * Will search for all the plugins loaded and iterate them and return the delete validator for the title list type specified
	 * 
	 * @return the loaded TitleListTypeDeleteValidator class for the same title list type
	 * @see com.sysavio.cms.contentmgmt.titlelist.service.IAssetListDeleteValidator
	 */
	@Override
	public IAssetListDeleteValidator getDeleteValidatorByTypeName(String typeName)
	{
		IAssetListDeleteValidator validator = null;
		//search all loaded plugins for the type name specified
		for (AssetListType assetListType : titleListPluginsLoaded)
		{
			if (assetListType.getName().equals(typeName)) 
			{
				validator = assetListType.getTitleListTypeDeleteValidator();
			}
		}
		
		return validator;
	}
	
	/**
	 * Will search for all the plugins loaded and iterate them and return the exporter for the title list type specified
	 * 
	 * @return the loaded TitleListTypeExporter class for the same title list type
	 * @see com.sysavio.cms.contentmgmt.titlelist.service.IAssetListExporter
	 */
	@Override
	public IAssetListExporter getExporterByTypeName(String typeName)
	{
		IAssetListExporter exporter = null;
		//search all loaded plugins for the type name specified
		for (AssetListType assetListType : titleListPluginsLoaded)
		{
			if (assetListType.getName().equals(typeName)) 
			{
				exporter = assetListType.getTitleListTypeExporter();
			}
		}
		return exporter;
	}
	
	/**
	 * Returns all the title list types loaded
	 * @return the list of title list types loaded 
	 */
	public List<AssetListType> getTypes()
	{
		if (titleListPluginsLoaded != null)
		{
			// The live internal list is returned, so changes made by a caller affect later
			// lookups.
			return titleListPluginsLoaded;
		}
		return null;
	}

	//This will show a positive state for the plugins loaded
	private void showSuccessMessage() 
	{
		// Having no connected extensions is still reported as success.
		if(titleListTypes.getConnectedExtensions().size() == 0)
		{
			logger.info("Succesfully initialized the main Title List Type Plugin ");
			logger.info("No extensions detected for the main Title List Type Plugin");
		}
		else
		{
			logger.info("Succesfully initialized all the Title List Type Plugins ");
		}
	}

	//In case any error has happens will be shown to the user
	private void showMessageErrors()
	{
		logger.error("Problem while loading the title list type plugins !");
		
		//Integrity errors found on the plugins loaded
		for (ReportItem reportItem : pluginIntegrityErrors)
		{
			logger.error("PLUGIN LOAD INTEGRITY ERROR : " + reportItem.getMessage());
		}
		
		//Problems found loading the plugins
		for (Entry<String, AssetListTypeValidationException> entry : pluginLoadingErrors.entrySet())
		{
			String errorMessage = "PLUGIN NAME : " + entry.getKey();
			
			for (AssetListTypeErrorCode errorCode : entry.getValue().getCodes()) 
			{
				String errorCodeText =  " ERROR CODE : " + errorCode.toString();
				logger.error(errorMessage + errorCodeText);
			}
		}
	}
	
	/**
	 * Validates plugins names
	 * 
	 * @param pluginManager
	 */
	private void validatePluginsNames(PluginManager pluginManager)
	{	
		List<String> pluginNames = new ArrayList<String>();
		
		//Iterate all the extensions, which correspond to the plugins loaded for all
		//title list types implementations installed
		for (Iterator<Extension> it = titleListTypes.getAvailableExtensions().iterator(); it.hasNext();)
		{
			Extension ext = it.next();
			
			//The name of the plugin
			Extension.Parameter parameter = ext.getParameter(TITLELIST_PLUGIN_NAME);
			String pluginName = "";
			
			if (parameter != null)
			{
				pluginName = parameter.valueAsString();
			
				//Will add the plugin to the list or error or continue
				if (pluginNames.contains(pluginName))
				{
					addError(pluginName, AssetListTypeErrorCode.DUPLICATE_NAME);
				}
				else
				{
					pluginNames.add(pluginName);
				}
			}
		}
	}
	
	
	/**
	 * Validates plugins parameters
	 * 
	 * @param pluginManager
	 */
	private void validatePluginsParameters(PluginManager pluginManager)
	{
		ExtensionPoint extPoint = getTitleListTypesExtensionPoint(pluginManager);
		for (Extension ext : extPoint.getConnectedExtensions()) 
		{
			// First check if the name parameter exists
			Extension.Parameter name = ext.getParameter(TITLELIST_PLUGIN_NAME);
			if (name == null) 
			{
				addError(ext.getId(), AssetListTypeErrorCode.MISSING_PLUGIN_NAME); 
			}
		}
	}
	
	/**
	 * Adds the specified error code for the specified plugin id (ext.getID()) to the pluginLoadingErrors map
	 * 
	 * @param pluginName
	 * @param errorCode
	 */
	private void addError(String pluginName, AssetListTypeErrorCode errorCode)
	{
		// Codes accumulate per key in the order found, so one plugin can carry several codes in
		// one exception.
		AssetListTypeValidationException errors = pluginLoadingErrors.get(pluginName);
		if (errors == null) 
		{
			errors = new AssetListTypeValidationException();
			pluginLoadingErrors.put(pluginName, errors);
		}
		errors.getCodes().add(errorCode);
	}
	
	/**
	 * Set the specified field lists from the file definition of the specified extension plugin
	 *
	 * @param ext
	 * @param titleListTypePlugin
	 */
	private void setFieldsMetadata(Extension ext, AssetListType titleListTypePlugin)
	{
		//Get the class loader
		ClassLoader classLoader = pluginManagerTitleList.getPluginClassLoader(ext.getDeclaringPluginDescriptor());

		//Get the file definition name found
		String fileDefinitionName = ext.getParameter(TITLELIST_DEFINITION_FILE_PARAMETER_NAME).valueAsString();

		//Get the xml definition file as a stream from the plugin class loader
		InputStream fileDefinitionXML = classLoader.getResourceAsStream(fileDefinitionName);

		// A resource not found by the plugin's class loader is recorded as
		// MISSING_FILE_DEFINITION.
		if (fileDefinitionXML != null)
		{
			try {

				//parse the xml definition file to an object
				JaxbTitleListType titleListTypeParsed = FileDefinitionParserXML.parseXML(JAXB_PACKAGE_CONTEXT, fileDefinitionXML);
				
				//Convert the lists for each file definition metadata information
				List<Field> listFields = null;
				// A missing list or asset section leaves that metadata unset on the type rather
				// than set to an empty list.
				if (titleListTypeParsed.getListMetadata() != null)	
				{
					listFields = TitleListModelConverter.convertFieldList(titleListTypeParsed.getListMetadata().getField());
					titleListTypePlugin.setListMetadata(listFields);
				}
				
				List<Field> titleFields = null;			
				if (titleListTypeParsed.getAssetMetadata() != null)	
				{
					titleFields = TitleListModelConverter.convertFieldList(titleListTypeParsed.getAssetMetadata().getField());
					titleListTypePlugin.setAssetMetadata(titleFields);
				}

			} catch (JAXBException e) {

				addError(ext.getId(), AssetListTypeErrorCode.ERROR_PARSING_XML_FILE_DEFINITION);
				e.printStackTrace();
			}

		} else {

			addError(ext.getId(), AssetListTypeErrorCode.MISSING_FILE_DEFINITION);
		}
	}

	/**
	 * Loads the title list type plugin found
	 * 
	 * @param ext
	 */
	private void loadTitleListTypePlugin(Extension ext)
	{
		// An activation failure is only recorded. The type is still built and added to the loaded
		// list, and start() fails afterwards because of that error.
		activatePlugin(ext);
		AssetListType titleListTypePlugin = new AssetListType();
		
		// get the file definition name
		Extension.Parameter fileName = ext.getParameter(TITLELIST_DEFINITION_FILE_PARAMETER_NAME);
		// setFieldsMetadata reads this parameter without a null check, so it is only called when
		// the parameter exists.
		if (fileName != null)
		{
			setFieldsMetadata(ext, titleListTypePlugin);
		}
		
		//Get the plugin title list type name
		Extension.Parameter pluginName = ext.getParameter(TITLELIST_PLUGIN_NAME);
		if (pluginName != null)
		{
			titleListTypePlugin.setName(pluginName.valueAsString());
		}
		
		//The display name defaults to the plugin name
		Extension.Parameter displayName = ext.getParameter(TITLELIST_PLUGIN_DISPLAY_NAME);
		// The name is set first so that an explicit display name, when present, overwrites it.
		if (pluginName != null)
		{
			titleListTypePlugin.setDisplayName(pluginName.valueAsString());
		}
		if (displayName != null)
		{
			titleListTypePlugin.setDisplayName(displayName.valueAsString());
		}

		Extension.Parameter validatorClass = ext.getParameter(TITLELIST_VALIDATOR_PARAMETER_NAME);
		if (validatorClass != null)
		{
			IAssetListValidator loadedValidator = getValidatorInstance(ext);
			titleListTypePlugin.setTitleListTypeValidator(loadedValidator);
		}
		
		Extension.Parameter deleteValidatorClass = ext.getParameter(TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME);
		if (deleteValidatorClass != null)
		{
			IAssetListDeleteValidator loadedDeleteValidator = getDeleteValidatorInstance(ext);
			titleListTypePlugin.setTitleListTypeDeleteValidator(loadedDeleteValidator);
		}
		
		Extension.Parameter exporterClass = ext.getParameter(TITLELIST_EXPORTER_PARAMETER_NAME);
		if (exporterClass != null)
		{
			IAssetListExporter loadedExporter = getExporterInstance(ext);
			titleListTypePlugin.setTitleListTypeExporter(loadedExporter);
		}
		
		// The type is added even when parsing or class loading recorded errors, leaving null
		// metadata, validators or exporter on it.
		titleListPluginsLoaded.add(titleListTypePlugin);
	}

	/**
	 * Activates the specified plugin loaded
	 * 
	 * @param ext
	 */
	private void activatePlugin(Extension ext)
	{
		try {
			
			pluginManagerTitleList.activatePlugin(ext.getDeclaringPluginDescriptor().getId());

		} catch (PluginLifecycleException e) {

			logger.error("Problem activating plugin : " + ext.getId(), e);
			
			addError(ext.getId(), AssetListTypeErrorCode.PLUGIN_ACTIVATION_PROBLEM);
					
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries to load the specified class
	 * @param ext
	 * @param classNameParameter
	 * @return the loaded class, or null if the parameter is missing
	 * @throws ClassNotFoundException 
	 */
	private Class<?> loadPluginClass(Extension ext, String classNameParameter) throws ClassNotFoundException
	{		
		//get the class loader
		ClassLoader classLoader = pluginManagerTitleList.getPluginClassLoader(ext.getDeclaringPluginDescriptor());
		//get the full parameter from the plugin.xml
		Extension.Parameter className = ext.getParameter(classNameParameter);

		// Stays null when the plugin declares no such parameter, and callers then return null
		// without recording an error.
		Class<?> titleListType = null;
		if (className != null)
		{
			String parameterName = className.valueAsString();
			// The plugin's own class loader is used so classes packaged inside the plugin can be
			// resolved.
			titleListType = classLoader.loadClass(parameterName);
		}
		
		return titleListType;
	}

	/**
	 * Tries to load the specified plugin class , which implements IAssetListValidator
	 * 
	 * @param ext the specified plugin to load
	 */
	private IAssetListValidator getValidatorInstance(Extension ext)
	{
		IAssetListValidator titleListValidator = null;
		Class<?> titleListTypeValidatorClass = null;
		try {

			titleListTypeValidatorClass = loadPluginClass(ext, TITLELIST_VALIDATOR_PARAMETER_NAME);
            
            if (titleListTypeValidatorClass != null)
            {
            	// Needs a public no-argument constructor. A class that does not implement the
            	// interface fails the cast, and that lands in the general catch as an instance
            	// problem.
            	titleListValidator = (IAssetListValidator)titleListTypeValidatorClass.newInstance();
            }

		} catch (ClassNotFoundException e) {

			addError(ext.getId(), AssetListTypeErrorCode.MISSING_VALIDATOR_CLASS);
			
			e.printStackTrace();
		
		} catch (Exception e) {
		
			logger.error("Problem creating a new instance for the plugin class : " + titleListTypeValidatorClass.getName(), e);
			
			addError(ext.getId(), AssetListTypeErrorCode.VALIDATOR_INSTANCE_PROBLEM);

			e.printStackTrace();
		}  
		
		// Null is returned whenever loading or instantiation failed; the failure is in
		// pluginLoadingErrors.
		return titleListValidator;
	}

	/**
	 * Tries to load the specified plugin class , which implements IAssetListDeleteValidator
	 * 
	 * @param ext the specified plugin to load
	 */
	private IAssetListDeleteValidator getDeleteValidatorInstance(Extension ext)
	{
		IAssetListDeleteValidator titleListDeleteValidator = null;
		Class<?> titleListTypeDeleteValidatorClass = null;
		try {

			titleListTypeDeleteValidatorClass = loadPluginClass(ext, TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME);

            if (titleListTypeDeleteValidatorClass != null)
            {
            	titleListDeleteValidator = (IAssetListDeleteValidator)titleListTypeDeleteValidatorClass.newInstance();
            }

		} catch (ClassNotFoundException e) {

			addError(ext.getId(), AssetListTypeErrorCode.MISSING_VALIDATOR_CLASS);
			
			e.printStackTrace();
		
		} catch (Exception e) {
		
			logger.error("Problem creating a new instance for the plugin class : " + titleListTypeDeleteValidatorClass.getName(), e);
			
			addError(ext.getId(), AssetListTypeErrorCode.VALIDATOR_INSTANCE_PROBLEM);

			e.printStackTrace();
		}  
		
		return titleListDeleteValidator;
	}

	/**
	 * Tries to load the specified plugin class , which implements IAssetListExporter
	 * 
	 * @param ext the specified plugin to load
	 */
	private IAssetListExporter getExporterInstance(Extension ext)
	{
		IAssetListExporter titleListExpoter = null;
		Class<?> titleListTypeExporterClass = null;
		try {

			titleListTypeExporterClass = loadPluginClass(ext, TITLELIST_EXPORTER_PARAMETER_NAME);

            if (titleListTypeExporterClass != null)
            {
            	titleListExpoter = (IAssetListExporter)titleListTypeExporterClass.newInstance();
            }

		} catch (ClassNotFoundException e) {

			addError(ext.getId(), AssetListTypeErrorCode.MISSING_EXPORTER_CLASS);
			
			e.printStackTrace();
		
		} catch (Exception e) {
		
			logger.error("Problem creating a new instance for the plugin class : " + titleListTypeExporterClass.getName(), e);
			
			addError(ext.getId(), AssetListTypeErrorCode.EXPORTER_INSTANCE_PROBLEM);

			e.printStackTrace();
		}  
		
		return titleListExpoter;
	}
	
	/**
	 * Returns the parent extension point for all title list type plugins specified
	 * @param pluginManager
	 * @return the title list type extension point
	 */
	private ExtensionPoint getTitleListTypesExtensionPoint(PluginManager pluginManager) 
	{
		String pluginId = getPluginId(pluginManager, TITLELIST_TYPE_PLUGIN_NAME);
		// Both the validation and loading steps depend on this one extension point, found through
		// the main title list type plugin's descriptor.
		ExtensionPoint extPoint = pluginManager.getRegistry().getExtensionPoint(pluginId, TITLELIST_TYPE_EXT_POINT_NAME);
		return extPoint;
	}

	private String getPluginId(PluginManager pluginManager, String pluginName) 
	{
		String pluginId = pluginManager.getRegistry().getPluginDescriptor(pluginName).getId();
		return pluginId;
	}
	
	/**
	 * Initialize all the plugins for the title list
	 * @return pluginManager
	 */
	private PluginManager intializeTitleListPlugins()
	{
		Properties properties = new Properties();
	
		String installFolder = configurationService.getInstallDirectory();
		
		// The plugin repository is always <install directory>/plugins/titlelist. For example,
		// "/opt/cms" gives "/opt/cms/plugins/titlelist" with the Unix separator.
		File pluginFolder = new File(installFolder, TITLELIST_PLUGIN_FOLDER_RELATIVE_PATH);
		// The absolute path is passed so the repository does not depend on the process working
		// directory.
		properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());
		
		// create and start the plugin manager
		JPFActivator jpfActivator = new JPFActivator();
		jpfActivator.start(properties);
		
		return jpfActivator.getPluginManager();
	}
}
