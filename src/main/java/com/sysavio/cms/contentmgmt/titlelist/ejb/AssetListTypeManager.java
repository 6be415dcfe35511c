package com.sysavio.cms.contentmgmt.titlelist.ejb;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.registry.IntegrityCheckReport.ReportItem;

/**
 * Singleton with bean-managed concurrency, so the container adds no locking. All state is written
 * once in start() and only read afterwards. DependsOn makes the configuration service available
 * before start() asks it for the install directory.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
public class AssetListTypeManager implements IAssetListTypeService, IAssetListTypeManager {
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(AssetListTypeManager.class));

    private static final String ERROR_CLASS_NOT_FOUND = "class not found";

    private static final String ERROR_CREATE_PLUGIN_CLASS = "Problem creating a new instance for the plugin class : ";

    private Map<String, AssetListTypeValidationException> pluginLoadingErrors;

    // Those errors are considered critical from high level.
    // The whole plugin loading process will fail and need to be reviewed and fixed when they occur.
    private List<ReportItem> pluginIntegrityErrors;

    ExtensionPoint titleListTypes;

    //This list is the final list of all the title list types plugins loaded.
    private List<AssetListType> titleListPluginsLoaded;

    PluginManager pluginManagerTitleList;

    @EJB
    IConfigurationService configurationService;

    public static final String JAXB_PACKAGE_CONTEXT = "com.sysavio.cms.contentmgmt.titlelist.jaxb";

    /**
     * Constants that define the plugin naming convention
     */
    public static final String TITLELIST_TYPE_PLUGIN_NAME = "com.sysavio.cms.contentmgmt.titlelist.type";
    public static final String TITLELIST_TYPE_EXT_POINT_NAME = "titleListType";
    public static final String TITLELIST_PLUGIN_NAME = "titleListTypeName";

    // The user-friendly name for the Title List type plugin to be displayed on panels
    public static final String TITLELIST_PLUGIN_DISPLAY_NAME = "titleListTypeDisplayName";
    public static final String TITLELIST_DEFINITION_FILE_PARAMETER_NAME = "titleListTypeDefinitionFile";
    public static final String TITLELIST_VALIDATOR_PARAMETER_NAME = "titleListValidatorName";
    public static final String TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME = "titleListDeleteValidatorName";
    public static final String TITLELIST_EXPORTER_PARAMETER_NAME = "titleListExporterName";

    public static final String TITLELIST_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator + "titlelist";

    //Property naming the JPF plugin repositories to load the plugins from
    public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

    @PostConstruct
    public void start() throws Exception {
        // Initialize the different structures
        pluginLoadingErrors = new HashMap<String, AssetListTypeValidationException>();
        pluginIntegrityErrors = new ArrayList<ReportItem>();

        // Both error collections must exist before this point, because every later step reports
        // problems through addError or pluginIntegrityErrors instead of throwing.
        pluginManagerTitleList = intializeTitleListPlugins();

        // Only ERROR items from the registry integrity report are kept. Warnings and info items
        // are dropped and never block loading.
        IntegrityCheckReport checkReport = pluginManagerTitleList.getRegistry().checkIntegrity(null, true);

        for (ReportItem reportItem : checkReport.getItems()) {
            if (reportItem.getSeverity().equals(IntegrityCheckReport.Severity.ERROR))
                pluginIntegrityErrors.add(reportItem);
        }

        // The field must be set before validatePluginsNames, which reads titleListTypes rather
        // than taking a parameter.
        titleListTypes = getTitleListTypesExtensionPoint(pluginManagerTitleList);

        // Validate some of the plugins descriptions
        validatePluginsNames();

        validatePluginsParameters(pluginManagerTitleList);

        // Load the plugins (Activate them and get the necessary information to instantiate
        // the class components
        titleListPluginsLoaded = new ArrayList<AssetListType>();

        // Each extension is loaded even when earlier ones failed, so one startup run reports every
        // broken plugin instead of stopping at the first.
        for (Extension ext : titleListTypes.getConnectedExtensions()) {
            loadTitleListTypePlugin(ext);
        }

        // Any collected error fails the whole bean from @PostConstruct, even though the plugins
        // that loaded cleanly are already in titleListPluginsLoaded.
        if (pluginLoadingErrors.isEmpty() && pluginIntegrityErrors.isEmpty()) {
            showSuccessMessage();
        } else {
            showMessageErrors();
            // plugins loading failed
            stop();
            throw new RuntimeException("Failed to load the title list type plugins !");
        }
    }

    @PreDestroy
    public void stop() {
        System.out.println("Title List Type Plugins Loading Interrupted !");
        if (pluginManagerTitleList != null) {
            pluginManagerTitleList.shutdown();
            pluginManagerTitleList = null;
        }
    }

    @Override
    public IAssetListValidator getValidatorByTypeName(String typeName) {
        IAssetListValidator validator = null;

        for (AssetListType assetListType : titleListPluginsLoaded) {
            // The loop does not break, so with duplicate type names the last match wins. Null
            // comes back both for an unknown type and for a type with no validator configured.
            if (assetListType.getName().equals(typeName)) {
                validator = assetListType.getTitleListTypeValidator();
            }
        }

        return validator;
    }

    @Override
    public IAssetListDeleteValidator getDeleteValidatorByTypeName(String typeName) {
        IAssetListDeleteValidator validator = null;

        for (AssetListType assetListType : titleListPluginsLoaded) {
            // Same lookup rule as getValidatorByTypeName: last match wins, and null means unknown
            // type or no delete validator.
            if (assetListType.getName().equals(typeName)) {
                validator = assetListType.getTitleListTypeDeleteValidator();
            }
        }

        return validator;
    }

    @Override
    public IAssetListExporter getExporterByTypeName(String typeName) {
        IAssetListExporter exporter = null;

        for (AssetListType assetListType : titleListPluginsLoaded) {
            // Same lookup rule: last match wins, and null means unknown type or no exporter.
            if (assetListType.getName().equals(typeName)) {
                exporter = assetListType.getTitleListTypeExporter();
            }
        }

        return exporter;
    }

    /**
     * Returns the internal list itself, so changes made by a caller also change what the lookups
     * above see. Null only before start() has built it.
     */
    public List<AssetListType> getTypes() {
        if (titleListPluginsLoaded != null) {
            return titleListPluginsLoaded;
        } else {
            return null;
        }
    }

    /**
     * Displays a success message when the title list type plugins are loaded !
     */
    private void showSuccessMessage() {
        // In case no extensions are connected to the extension point
        if (titleListTypes.getConnectedExtensions().size() == 0) {
            logger.info("Succesfully initialized the main " + "Title List Type Plugin ");
            logger.info("No extensions detected for the main Title List Type Plugin");
        } else
            logger.info("Succesfully initialized all the Title List Type Plugins ");
    }

    /**
     * Displays error messages while loading the title list type plugins !
     */
    private void showMessageErrors() {
        logger.error("Problem while loading the title list type plugins !");

        for (ReportItem reportItem : pluginIntegrityErrors) {
            logger.error("PLUGIN LOAD INTEGRITY ERROR : " + reportItem.getMessage());
        }

        for (Map.Entry<String, AssetListTypeValidationException> entry : pluginLoadingErrors.entrySet()) {
            String errorMessage = "PLUGIN NAME : " + entry.getKey();
            for (AssetListTypeErrorCode errorCode : entry.getValue().getCodes()) {
                String errorCodeText = " ERROR CODE : " + errorCode.toString();
                logger.error(errorMessage + errorCodeText);
            }
        }
    }

    /**
     * Validates the plugin names in the title list extension points are not there duplicates
     */
    private void validatePluginsNames() {
        List<String> pluginNames = new ArrayList<String>();

        // Duplicates are checked across all available extensions, including ones not connected and
        // therefore never loaded. Extensions without a name are skipped here and reported by
        // validatePluginsParameters.
        for (Extension ext : titleListTypes.getAvailableExtensions()) {
            Extension.Parameter parameter = ext.getParameter(TITLELIST_PLUGIN_NAME);
            if (parameter != null) {
                String pluginName = parameter.valueAsString();
                // The first occurrence stays valid. Each further occurrence adds another
                // DUPLICATE_NAME code under that name, so three copies give two codes.
                if (pluginNames.contains(pluginName))
                    addError(pluginName, AssetListTypeErrorCode.DUPLICATE_NAME);
                else
                    pluginNames.add(pluginName);
            }
        }
    }

    /**
     * Validate the parameters for all of the Title List Plugins !
     *
     * @param pluginManager instance of the plugin manager
     */
    private void validatePluginsParameters(PluginManager pluginManager) {
        ExtensionPoint extPoint = getTitleListTypesExtensionPoint(pluginManager);

        for (Extension ext : extPoint.getConnectedExtensions()) {
            // Validate the plugin has a name; otherwise we cannot proceed
            Extension.Parameter name = ext.getParameter(TITLELIST_PLUGIN_NAME);

            if (name == null) {
                // With no name to key on, the error is keyed by the extension id.
                // pluginLoadingErrors therefore mixes plugin names and extension ids as keys.
                addError(ext.getId(), AssetListTypeErrorCode.MISSING_PLUGIN_NAME);
            }
        }
    }

    /**
     * Adds an error to the list of errors for the plugin name.
     *
     * @param pluginName the plugin name as a key
     * @param errorCode  the validation error
     */
    private void addError(String pluginName, AssetListTypeErrorCode errorCode) {
        // Codes are grouped per key and appended, so the same code can appear more than once for
        // one plugin.
        AssetListTypeValidationException errors = pluginLoadingErrors.get(pluginName);
        if (errors == null) {
            errors = new AssetListTypeValidationException();
            pluginLoadingErrors.put(pluginName, errors);
        }

        errors.getCodes().add(errorCode);
    }

    /**
     * Set the Metadata Fields for the Title List.
     *
     * @param ext                  the extension point of the plugin
     * @param titleListTypePlugin the titleListTypePlugin with the fields to set
     */
    private void setFieldsMetadata(Extension ext, AssetListType titleListTypePlugin) {
        // The definition file is resolved through the plugin's own class loader, so its path is
        // relative to that plugin's classpath, not this bean's.
        ClassLoader classLoader = pluginManagerTitleList.getPluginClassLoader(ext.getDeclaringPluginDescriptor());
        // Callers only reach this method when the definition-file parameter is present, so the
        // value is not null-checked here.
        String fileDefinitionName = ext.getParameter(TITLELIST_DEFINITION_FILE_PARAMETER_NAME).valueAsString();

        InputStream resourceStream = classLoader.getResourceAsStream(fileDefinitionName);
        BufferedInputStream fileDefinitionXML = resourceStream != null ? new BufferedInputStream(resourceStream) : null;

        //Check the file definition has been found
        if (fileDefinitionXML != null) {
            JaxbTitleListType titleListTypeParsed;
            try {
                titleListTypeParsed = FileDefinitionParserXML.parseXML(JAXB_PACKAGE_CONTEXT, fileDefinitionXML);

                // Both metadata sections are optional. A missing section leaves that field of the
                // type unset instead of raising an error.
                if (titleListTypeParsed.getListMetadata() != null) {
                    List<Field> listFields = TitleListModelConverter.convertFieldList(titleListTypeParsed.getListMetadata().getField());
                    titleListTypePlugin.setListMetadata(listFields);
                }

                if (titleListTypeParsed.getAssetMetadata() != null) {
                    List<Field> titleFields = TitleListModelConverter.convertFieldList(titleListTypeParsed.getAssetMetadata().getField());
                    titleListTypePlugin.setAssetMetadata(titleFields);
                }
            } catch (JAXBException e) {
                logger.error("error parsing xml", e);
                addError(ext.getId(), AssetListTypeErrorCode.ERROR_PARSING_XML_FILE_DEFINITION);
                e.printStackTrace();
            }
        } else {
            addError(ext.getId(), AssetListTypeErrorCode.MISSING_FILE_DEFINITION);
        }
    }

    /**
     * Loads an individual plugin
     *
     * @param ext the extensions for the plugin
     */
    @SuppressWarnings("deprecation")
    private void loadTitleListTypePlugin(Extension ext) {
        // Setting the plugin to active state in order to be able to load it and load the corresponding classes !
        activatePlugin(ext);

        // Activation comes first because the plugin's class loader is used below for the
        // definition file and the component classes. A failed activation is recorded, and the
        // later steps may add further codes for the same plugin.
        AssetListType titleListTypePlugin = new AssetListType();

        // All the fields for the Title List metadata
        Extension.Parameter fileName = ext.getParameter(TITLELIST_DEFINITION_FILE_PARAMETER_NAME);
        // Having no definition file is allowed and is not an error.
        if (fileName != null) {
            setFieldsMetadata(ext, titleListTypePlugin);
        }

        Extension.Parameter pluginName = ext.getParameter(TITLELIST_PLUGIN_NAME);
        if (pluginName != null) {
            titleListTypePlugin.setName(pluginName.valueAsString());
            // The display name defaults to the type name. The explicit display-name parameter must
            // be applied after this so that it can override it.
            titleListTypePlugin.setDisplayName(pluginName.valueAsString());
        }

        Extension.Parameter displayName = ext.getParameter(TITLELIST_PLUGIN_DISPLAY_NAME);
        if (displayName != null) {
            titleListTypePlugin.setDisplayName(displayName.valueAsString());
        }

        Extension.Parameter validatorClass = ext.getParameter(TITLELIST_VALIDATOR_PARAMETER_NAME);

        // This only checks that the parameter exists. The class name is read again inside
        // getValidatorInstance.
        if (validatorClass != null) {
            // Get the instance for the validator class
            IAssetListValidator loadedValidator = getValidatorInstance(ext);

            titleListTypePlugin.setTitleListTypeValidator(loadedValidator);
        }

        Extension.Parameter deleteValidatorClass = ext.getParameter(TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME);

        if (deleteValidatorClass != null) {

            // Uses the same error codes as the validator, so the log does not show which of the
            // two classes failed.
            IAssetListDeleteValidator loadedDeleteValidator = getDeleteValidatorInstance(ext);

            titleListTypePlugin.setTitleListTypeDeleteValidator(loadedDeleteValidator);
        }

        Extension.Parameter exporterClass = ext.getParameter(TITLELIST_EXPORTER_PARAMETER_NAME);

        if (exporterClass != null) {

            IAssetListExporter loadedExporter = getExporterInstance(ext);

            titleListTypePlugin.setTitleListTypeExporter(loadedExporter);
        }

        // Save the loaded extension plugin
        titleListPluginsLoaded.add(titleListTypePlugin);

    }

    /**
     * Activates the plugin represented by the extension
     *
     * @param ext the extension of the plugin to be activated
     */
    private void activatePlugin(Extension ext) {
        try {
            pluginManagerTitleList.activatePlugin(ext.getDeclaringPluginDescriptor().getId());

        } catch (PluginLifecycleException e) {
            logger.error("Problem activating plugin : " + ext.getId(), e);
            addError(ext.getId(), AssetListTypeErrorCode.PLUGIN_ACTIVATION_PROBLEM);
            e.printStackTrace();
        }
    }

    /**
     * Loads a class of an activated plugin
     *
     * @param ext                 the plugin's extension
     * @param classNameParameter the name of the paramenter containing the class names
     * @return the loaded class
     * @throws ClassNotFoundException
     */
    private Class<?> loadPluginClass(Extension ext, String classNameParameter) throws ClassNotFoundException {
        ClassLoader classLoader = pluginManagerTitleList.getPluginClassLoader(ext.getDeclaringPluginDescriptor());

        Extension.Parameter className = ext.getParameter(classNameParameter);

        Class<?> titleListType = null;

        if (className != null) {
            String parameterName = className.valueAsString();

            // Loaded through the plugin's class loader so that classes packaged inside the plugin
            // are visible. Null when the parameter is absent.
            titleListType = classLoader.loadClass(parameterName);
        }

        return titleListType;
    }

    /**
     * Instantiates the validator for the plugin
     *
     * @param ext the extension of the plugin
     * @return the validator instance for the plugin
     */
    private IAssetListValidator getValidatorInstance(Extension ext) {
        IAssetListValidator titleListValidator = null;
        Class<?> titleListTypeValidatorClass = null;

        try {
            titleListTypeValidatorClass = loadPluginClass(ext, TITLELIST_VALIDATOR_PARAMETER_NAME);
            if (titleListTypeValidatorClass != null) {
                titleListValidator = (IAssetListValidator) titleListTypeValidatorClass.newInstance();
            }
        } catch (ClassNotFoundException e) {
            logger.error(ERROR_CLASS_NOT_FOUND, e);
            addError(ext.getId(), AssetListTypeErrorCode.MISSING_VALIDATOR_CLASS);
            e.printStackTrace();
        } catch (Exception e) {
            if (titleListTypeValidatorClass != null) {
                logger.error(ERROR_CREATE_PLUGIN_CLASS + titleListTypeValidatorClass.getName(), e);
            }
            addError(ext.getId(), AssetListTypeErrorCode.VALIDATOR_INSTANCE_PROBLEM);
            e.printStackTrace();
        }

        return titleListValidator;
    }

    /**
     * Instantiates the delete validator for the plugin
     *
     * @param ext the extension of the plugin
     * @return the delete validator for the plugin
     */
    private IAssetListDeleteValidator getDeleteValidatorInstance(Extension ext) {
        IAssetListDeleteValidator titleListDeleteValidator = null;
        Class<?> titleListTypeDeleteValidatorClass = null;

        try {
            titleListTypeDeleteValidatorClass = loadPluginClass(ext, TITLELIST_DELETE_VALIDATOR_PARAMETER_NAME);
            if (titleListTypeDeleteValidatorClass != null) {
                titleListDeleteValidator = (IAssetListDeleteValidator) titleListTypeDeleteValidatorClass.newInstance();

            }
        } catch (ClassNotFoundException e) {
            logger.error(ERROR_CLASS_NOT_FOUND, e);
            addError(ext.getId(), AssetListTypeErrorCode.MISSING_VALIDATOR_CLASS);
            e.printStackTrace();
        } catch (Exception e) {
            // Same handling as in getValidatorInstance: the class name is logged only if loading
            // succeeded, and null is returned.
            if (titleListTypeDeleteValidatorClass != null) {
                logger.error(ERROR_CREATE_PLUGIN_CLASS + titleListTypeDeleteValidatorClass.getName(), e);
            }
            addError(ext.getId(), AssetListTypeErrorCode.VALIDATOR_INSTANCE_PROBLEM);
            e.printStackTrace();
        }

        return titleListDeleteValidator;
    }

    /**
     * Instantiates the exporter for the plugin
     *
     * @param ext the extension of the plugin
     * @return the exporter instance for the plugin
     */
    private IAssetListExporter getExporterInstance(Extension ext) {
        IAssetListExporter titleListExpoter = null;
        Class<?> titleListTypeExporterClass = null;

        try {
            titleListTypeExporterClass = loadPluginClass(ext, TITLELIST_EXPORTER_PARAMETER_NAME);
            if (titleListTypeExporterClass != null) {
                titleListExpoter = (IAssetListExporter) titleListTypeExporterClass.newInstance();

            }
        } catch (ClassNotFoundException e) {
            logger.error(ERROR_CLASS_NOT_FOUND, e);
            addError(ext.getId(), AssetListTypeErrorCode.MISSING_EXPORTER_CLASS);
            e.printStackTrace();
        } catch (Exception e) {
            // Same handling as in getValidatorInstance, but with the exporter-specific error code.
            if (titleListTypeExporterClass != null) {
                logger.error(ERROR_CREATE_PLUGIN_CLASS + titleListTypeExporterClass.getName(), e);
            }
            addError(ext.getId(), AssetListTypeErrorCode.EXPORTER_INSTANCE_PROBLEM);
            e.printStackTrace();
        }

        return titleListExpoter;
    }

    /**
     * Gets the Title Plugin Type Extension Point
     *
     * @param pluginManager the pluginManager to get the extension from
     *
     * @return the title list type extension point
     */
    private ExtensionPoint getTitleListTypesExtensionPoint(PluginManager pluginManager) {
        // The extension point is looked up on the main title list type plugin, so that plugin must
        // be present in the repository.
        String pluginId = getPluginId(pluginManager, TITLELIST_TYPE_PLUGIN_NAME);
        return pluginManager.getRegistry().getExtensionPoint(pluginId, TITLELIST_TYPE_EXT_POINT_NAME);
    }

    /**
     * Gets the Title List plugin id
     *
     * @param pluginManager plugin manager
     * @param pluginName    plugin name
     *
     * @return the plugin id
     */
    private String getPluginId(PluginManager pluginManager, String pluginName) {
        return pluginManager.getRegistry().getPluginDescriptor(pluginName).getId();
    }

    /**
     * Initialize the title list plugins and returns the underlying plugin manager.
     *
     * @return a non-null instance of a plugin manager linked with the title list plugins
     */
    private PluginManager intializeTitleListPlugins() {
        Properties properties = new Properties();
        String installFolder = configurationService.getInstallDirectory();
        // For an install directory of /opt/app on Unix this gives /opt/app/plugins/titlelist. The
        // absolute form is what JPF is given as its repository.
        File pluginFolder = new File(installFolder, TITLELIST_PLUGIN_FOLDER_RELATIVE_PATH);

        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

        JPFActivator jpfActivator = new JPFActivator();
        // The JPF plugin manager is created from these properties, so only plugins in that one
        // folder are discovered.
        jpfActivator.start(properties);

        return jpfActivator.getPluginManager();
    }

}
