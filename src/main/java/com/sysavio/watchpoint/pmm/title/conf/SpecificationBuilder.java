/*
 * Collects specifications from every extension of the "provider" extension point of the metadata
 * plugin, activating each declaring plugin first if needed. Each extension's definition resource
 * is read through that plugin's class loader, and the result is given its resource paths, an
 * optional resource bundle, an optional alias and a spec handler looked up by that alias. Each
 * specification is then validated by comparing the data type of every variable, children included,
 * with the type DataTypeMappingReader reports for its XPath. An extension that fails at any step
 * is logged and skipped. At the end, every specification whose name is shared with another is
 * dropped.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

/**
 * Builds all available specifications.
 */
public class SpecificationBuilder {

  private static final Logger logger = Logger.getLogger(SpecificationBuilder.class);

  /**
   * Plugin and extension point whose available extensions are each turned into one specification.
   */
  private static final String PLUGIN_ID = "com.sysavio.metadata";
  private static final String EXTENSION_POINT_ID = "provider";
  /**
   * The following names are parameter keys read from each extension's declaration.
   */
  private static final String DEFINITION_PATH_PARAMETER = "definitionResource";
  private static final String TABLE_CONFIG_PARAMETER = "tableConfigurationResource";
  private static final String PREVIEW_STYLESHEET = "previewStylesheet";
  private static final String SPEC_ALIAS = "alias";
  private static final String BUNDLE_NAME = "resourcebundle";
  
  private static final String COMPLEX_DATATYPE_NAME = "complex";
  /**
   * Matches the two custom-field roots either alone or followed by a slash path, so
   * "/tns:Fields/tns:CustomFields/a" matches, while "/tns:Fields/tns:CustomFieldsX" does not,
   * because anything after the root must start with "/".
   */
  private static final String OPTIONAL_XPATH = "^((/tns:Fields/tns:CustomFields)|(/tns:Fields/tns:CustomFields-CL1_1))((/.*)?)$";

  private PluginManager pluginManager = null;
  /**
   * Handlers keyed by the extension's alias parameter value.
   */
  private Map<String, ISpecHandler> spechandlers;

  private SpecificationBuilder(PluginManager pluginManager, Map<String, ISpecHandler> spechandlers) {
    this.pluginManager = pluginManager;
    this.spechandlers = spechandlers;
  }

  /**
   * The constructor is private, so this is the only way to obtain a builder.
   */
  public static SpecificationBuilder createInstance(PluginManager pluginManager, Map<String, ISpecHandler> spechandlers) {
    return new SpecificationBuilder(pluginManager, spechandlers);
  }

  public Collection<Specification> buildSpecifications() {
    Collection<Specification> specifications = new ArrayList<Specification>();

    PluginRegistry pluginRegistry = pluginManager.getRegistry();
    ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
    Collection<Extension> extensions = point.getAvailableExtensions();
    for (Extension extension : extensions) {
      PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
      // Activation, building and validation share this try, so a validation exception or any other
      // failure discards only this extension and the loop goes on with the next.
      try {
        if (!pluginManager.isPluginActivated(descriptor)) {
          pluginManager.activatePlugin(descriptor.getId());
        }
        validateExtension(extension);

        Specification specification = buildSpecification(extension);
        validateSpecification(specification);
        specifications.add(specification);
        logger.debug("Added support for " + specification.getName());
      } catch (Exception e) {
        // The log key is the plugin id and the extension id joined by a colon.
        String key = descriptor.getId() + ":" + extension.getId();
        logger.error("Failed to load title specification extension: " + key, e);
      }
    }
    
    // Check for duplicates.
    removeDuplicates(specifications);

    // Specifications that failed or had duplicate names are not in this collection.
    return specifications;
  }

  private Specification buildSpecification(Extension extension) throws SpecificationValidationException {

    PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
    // The declaring plugin's class loader is used so that resource paths and the bundle resolve
    // inside that plugin.
    PluginClassLoader classloader = pluginManager.getPluginClassLoader(descriptor);
    // Unlike the bundle and alias parameters, the definition, table configuration and preview
    // stylesheet parameters are dereferenced without a null check, so a missing one throws and the
    // caller skips this extension.
    String definitionPath = extension.getParameter(DEFINITION_PATH_PARAMETER).valueAsString();
    InputStream stream = classloader.getResourceAsStream(definitionPath);
    
    Extension.Parameter bundleparameter = extension.getParameter(BUNDLE_NAME);
    ResourceBundle bundle = null;
    if ( bundleparameter != null ){
    	logger.debug("Bundle name " + bundleparameter.valueAsString());
    	// The bundle is loaded for the JVM default locale through the plugin's class loader.
    	bundle = ResourceBundle.getBundle(bundleparameter.valueAsString(), Locale.getDefault(),classloader);
    }

    SpecificationReader reader = new SpecificationReader();
    Specification specification = reader.unmarshal(stream, classloader, bundle);

    String tableConfigPath = extension.getParameter(TABLE_CONFIG_PARAMETER).valueAsString();
    specification.setDefinitionPath(definitionPath);
    specification.setTableConfigurationPath(tableConfigPath);
    // The handler lookup reads the alias from the extension itself, so it does not depend on
    // setAlias having run first.
    setSpecHandler(specification, extension);
    
    String previewStylesheetPath = extension.getParameter(PREVIEW_STYLESHEET).valueAsString();
    specification.setPreviewStylesheetPath(previewStylesheetPath);
    
    Extension.Parameter aliasParameter = extension.getParameter(SPEC_ALIAS);
    if (aliasParameter != null) {
      String alias = aliasParameter.valueAsString();
      specification.setAlias(alias);
    }
    
    return specification;
  }

  /**
   * The specification receives a null handler when the alias is absent or has no entry in the
   * handler map; only the absent-alias case is logged as a warning.
   */
  private void setSpecHandler(Specification specification, Extension extension) {
    Extension.Parameter alias = extension.getParameter(SPEC_ALIAS);
    if (alias == null) {
      logger.warn("No alias found, specification " + specification.getName() + " won't have an ISpecHandler");
      return;
    }
    ISpecHandler sh = spechandlers.get(alias.valueAsString());
    if (sh != null) {
      logger.debug("Found " + sh.getClass().getName() + " for " + specification.getName());
    }
    specification.setSpecHandler(sh);
  }

  private void validateExtension(Extension extension) throws SpecificationValidationException {
  }

  /**
   * Errors from all title configurations are gathered first, so a single exception reports every
   * problem at once.
   */
  private void validateSpecification(Specification specification) throws SpecificationValidationException {
    ArrayList<String> errors = new ArrayList<String>();

    Collection<TitleConf> titleConfs = specification.getAllTitleConf();
    for (TitleConf titleConf : titleConfs) {
      Collection<Variable> variables = titleConf.getMetadata();
      for (Variable variable : variables) {
        validateVariable(specification, titleConf, variable, errors);
      }
    }

    if (errors.size() > 0) {
      StringBuilder errorBuf = new StringBuilder();
      String newLine = System.getProperty("line.separator");
      // The flag puts the separator only between messages, so three errors produce two line
      // separators and no trailing one.
      boolean first = true;

      for (String error : errors) {
        if (!first) {
          errorBuf.append(newLine);
        } else {
          first = false;
        }
        errorBuf.append(error);
      }

      // Raise an exception with all of the error messages.
      throw new SpecificationValidationException(errorBuf.toString());
    }
  }

  /**
   * Appends messages to errors instead of throwing, and recurses into complex children using the
   * same specification, title and list.
   */
  private void validateVariable(Specification specification,
          TitleConf titleConf,
          Variable variable,
          ArrayList<String> errors)
          throws SpecificationValidationException {

    DataTypeMappingReader reader = DataTypeMappingReader.getInstance();

    // Get the Specification variable data type.
    String dataType = getVariableDataType(variable);

    // Get the TTV data type for this variable.
    String ttvDataType = reader.determineDataType(variable.getXPath());
    // We know if this is a complex variable based on the presence of children.
    boolean hasChildren = reader.hasChildren(variable.getXPath());
    
    // A mapped XPath with no type but with child entries is treated as complex, which matches the
    // "complex" that getVariableDataType gives a ComplexVariable.
    if ( isBlank(ttvDataType) && hasChildren ) {
    	ttvDataType = COMPLEX_DATATYPE_NAME;
    }

    // If there is no TTV data type defined, raise an error.
    // But only if a data type definition is required.
    if (isBlank(ttvDataType) && dataTypeDefinitionRequired(variable)) {
      // A missing mapped type is only reported when the XPath lies outside the optional
      // custom-field roots.
      String msg = "Specification: " + specification.getName()
              + ", Title: " + titleConf.getName()
              + " has " + dataType + " variable: " + variable.getName()
              + " [xpath=" + variable.getXPath() + "]"
              + ", but TTV Specification does not define a data type for this variable.";
      errors.add(msg);
    }
    // Compare local data type with TTV data type.		
    if (!isBlank(ttvDataType) && !ttvDataType.equals(dataType)) {
      // If the variable is neither simple nor complex, dataType is null, so any non-blank mapped
      // type leads to this message with "null" as the local type.
      String msg = "Specification: " + specification.getName()
              + ", Title: " + titleConf.getName()
              + " has " + dataType + " variable: " + variable.getName()
              + " [xpath=" + variable.getXPath() + "]"
              + ", but TTV Specification expects " + ttvDataType + " variable.";
      errors.add(msg);
    }
    // Iterate through complex child variables.
    if (variable instanceof ComplexVariable) {
      ComplexVariable complexVariable = (ComplexVariable) variable;
      Collection<Variable> childVariables = complexVariable.getChildren();
      for (Variable childVariable : childVariables) {
        validateVariable(specification, titleConf, childVariable, errors);
      }
    }	
  }

  /**
   * Returns null for a Variable that is neither complex nor simple.
   */
  private String getVariableDataType(Variable variable) {
    String dataType = null;

    // Set the data type based on the kind of variable.
    if (variable instanceof ComplexVariable) {
      dataType = COMPLEX_DATATYPE_NAME;
    } else if (variable instanceof SimpleVariable) {
      dataType = ((SimpleVariable) variable).getDataType();
    }

    return dataType;
  }

  /**
   * For example "/tns:Fields/tns:CustomFields-CL1_1/x" gives false, and a null XPath keeps the
   * default true, so it is reported if unmapped.
   */
  private boolean dataTypeDefinitionRequired(Variable variable) {
    boolean required = true;

    // If the variable has an XPath definition that matches one of the user-defined
    // match patterns, then return false.
    String xpath = variable.getXPath();
    if ( xpath != null ) {
      required = !Pattern.matches(OPTIONAL_XPATH, xpath);
    }

    return required;
  }

  /**
   * Whitespace-only strings count as blank, as does null.
   */
  private boolean isBlank(String value) {
    if (value == null || value.trim().length() == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Removes every specification whose name is shared by another specification.
   * 
   * @param allSpecifications - The collection of specifications to remove duplicates from. 
   */
  private void removeDuplicates(Collection<Specification> allSpecifications)
  {
	  // Build a map of specifications organized by name.
	  // Specification names should be unique. If their not,
	  // we should remove them.
	  Map<String, List<Specification>> specificationNameMap = new HashMap<String, List<Specification>>();
	  // Specifications are grouped by name; a null name is a valid HashMap key, so null-named
	  // specifications are grouped together too.
	  for ( Specification specification : allSpecifications ) {
		  String name = specification.getName();
		  List<Specification> specifications = specificationNameMap.get(name);
		  if(  specifications == null ) {
			  specifications = new ArrayList<Specification>();
			  specificationNameMap.put(name, specifications);
		  }
		  specifications.add(specification);
	  }
	  
	  // Remove the duplicates.
	  for (String name : specificationNameMap.keySet() ) {
		  List<Specification> specifications = specificationNameMap.get(name);
		  if ( specifications.size() > 1 ) {
			  // Every member of the group is removed, not just the extras: two specifications
			  // named "X" both disappear, leaving none with that name.
			  allSpecifications.removeAll(specifications);
			  logger.warn("Detected duplicate specifications("+ specifications.size() + ") with same name: " + name + ", ignoring all specifications with this name.");
		  }
	  }
  }
}
