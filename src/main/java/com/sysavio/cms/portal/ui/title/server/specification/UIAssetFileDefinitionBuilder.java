/*
 * Builds a file definition for the UI from resource-bundle properties; only the title
 * configuration's name is read. A list of field keys comes from the configuration bundle, and a
 * list specific to that name is preferred when it exists. For each key, the DataType property
 * selects a data type. An inner visitor then creates the matching typed field definition and fills
 * in its name, display name, value rules and suggested options from further properties prefixed by
 * that key. Display names are looked up in a second, localization bundle.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataTypeProvider;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds UIAssetFileDefinition entity/DTO objects.
 */
class UIAssetFileDefinitionBuilder {

  /**
   * Bundle key holding comma-separated field keys; when suffixed with '.' and a configuration
   * name, as in FieldDefinitionKeys.X, it gives a per-type list.
   */
  private static final String    FILE_FIELD_KEYS                = "FieldDefinitionKeys";
  private static final String    VALUE_SEPARATOR                = ",";
  private static final String    KEY_SEPARATOR                  = ".";
  private static final String    FIELD_DATATYPE_KEY             = "DataType";
  private static final String    FIELD_NAME_KEY                 = "Name";
  private static final String    FIELD_DISPLAYNAME_KEY          = "DisplayName";
  private static final String    FIELD_ANYVALUEALLOWED_KEY      = "AnyValueAllowed";
  private static final String    FIELD_DISPLAYFORMAT_KEY        = "DisplayFormat";
  private static final String    FIELD_OPTIONPROVIDER_KEY       = "OptionProvider";
  private static final String    FIELD_OPTIONKEYS_KEY           = "OptionKeys";
  /**
   * Placed between the field key and an option entry, so field Rating with OptionKeys 'a,b' reads
   * Rating.OptionKey.a.Name and Rating.OptionKey.a.Value.
   */
  private static final String    OPTION_KEY_PREFIX              = ".OptionKey.";
  private static final String    FIELD_OPTIONKEY_NAME           = "Name";
  private static final String    FIELD_OPTIONKEY_VALUE          = "Value";
  private ResourceBundle         configurationBundle;
  private ResourceBundle         localizationBundle;

  /**
   * Data types by name; buildFieldDefinition looks up each field's DataType property here.
   */
  private final Map<String, UIFieldDataType> datatypes;
  /**
   * Its name is the fallback when a field key has no DataType property.
   */
  private UIFieldDataType defaultDataType = new StringDataType();

  /**
   * Constructor.
   *
   */
  public UIAssetFileDefinitionBuilder() {
    // Both bundles are named after this class, and the localization one has 'Keys' appended;
    // getBundle throws MissingResourceException if either is absent.
    this.configurationBundle = ResourceBundle.getBundle(getClass().getName());
    this.localizationBundle = ResourceBundle.getBundle(getClass().getName() + "Keys");
    
    // load data types
    this.datatypes = (new UIFieldDataTypeProvider()).getAll();
  }

  /**
   * Builds a {@link UIAssetFileDefinition} using the given {@link TitleConf}.
   *
   * @param titleConf the source <code>TitleConf</code> to use for building.
   * @return a UIAssetFileDefinition entity/DTO object.
   * @see com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition
   */
  public UIAssetFileDefinition build(TitleConf titleConf) {
    UIAssetFileDefinition definition = new UIAssetFileDefinition();
    
    buildFieldDefinitions(titleConf, definition);
    
    return definition;
  }

  private void buildFieldDefinitions(TitleConf titleConf, UIAssetFileDefinition definition) {
    List<String> fieldDefinitionKeys = getFieldDefinitionKeys(titleConf);
    // One field definition is added per key, in the order the keys are listed.
    for (String key : fieldDefinitionKeys) {
      UIAssetFileFieldDefinition fieldDefinition = new UIAssetFileFieldDefinition();
      fieldDefinition.setFieldDefinition(buildFieldDefinition(key));
      definition.addFieldDefinition(fieldDefinition);
    }
  }

  private UISimpleFieldDefinition buildFieldDefinition(String key) {
    String defaultTypeName = this.defaultDataType.getName();
    // A missing DataType property falls back to the string type's name.
    String dataTypeName = getFieldDefinitionProperty(key, FIELD_DATATYPE_KEY, defaultTypeName);
    UIFieldDataType dataType = this.datatypes.get(dataTypeName);

    // A fresh visitor is created for each field because it keeps per-call state in key and
    // builtDefinition.
    FieldDefinitionBuilder builder = new FieldDefinitionBuilder();
    return builder.build(key, dataType);
  }

  /**
   * Required property: a missing key makes getString throw MissingResourceException.
   */
  private String getFieldDefinitionProperty(String fieldDefinitionKey, String suffix) {
    String key = fieldDefinitionKey + KEY_SEPARATOR + suffix;
    return this.configurationBundle.getString(key);
  }

  /**
   * Optional property: returns defaultValue, which may be null, when the key is absent.
   */
  private String getFieldDefinitionProperty(String fieldDefinitionKey, String suffix, String defaultValue) {
    String value = null;
    String key = fieldDefinitionKey + KEY_SEPARATOR + suffix;
    try {
      value = this.configurationBundle.getString(key);
    } catch (MissingResourceException mre) {
      value = defaultValue;
    }
    return value;
  }

  private List<String> getFieldDefinitionKeys(TitleConf titleConf) {
    List<String> keys = new ArrayList<String>();

    // get key name - use the asset type specific key if it's configured
    String keyName = FILE_FIELD_KEYS;
    String assetType = titleConf.getName();
    if ((assetType != null) && (assetType.length() > 0)) {
      String specificKeyName = FILE_FIELD_KEYS + KEY_SEPARATOR + assetType;

      // The per-type list is used only when its key exists; otherwise the generic list is read,
      // and getString throws if that is missing too.
      if (this.configurationBundle.containsKey(specificKeyName)) {
        keyName = specificKeyName;
      }
    }

    String keyValue = this.configurationBundle.getString(keyName);
    // Entries are trimmed and blank ones dropped, so ' a, ,b ' yields [a, b].
    String[] values = keyValue.split(VALUE_SEPARATOR);

    for (String value : values) {
      if ((value != null) && (value.trim().length() > 0)) {
        keys.add(value.trim());
      }
    }

    return keys;
  }

  /**
   * Gets the localized value for the key.
   * 
   * @param key the value name key.
   * 
   * @return the localized value or the given key if nothing was found.
   */
  public String getLocalizedValue(String key) {
    String localizedValue = key;
    try {
      localizedValue = this.localizationBundle.getString(key);
    } catch (MissingResourceException mre) {
      // ignore it and return the key
    }
    return localizedValue;
  }

  /**
   * FieldDefinitionBuilder builds the correct UI field definition based on data type.
   */
  private class FieldDefinitionBuilder implements IUIFieldDataTypeVisitor {

    /**
     * Set by build for one visit; every visit method and helper reads its properties through it.
     */
    private String key;
    /**
     * Written by whichever visit method the data type's accept calls back.
     */
    private UISimpleFieldDefinition builtDefinition = null;

    public FieldDefinitionBuilder() {
    }

    public UISimpleFieldDefinition build(String key, UIFieldDataType dataType) {
      this.key = key;
      // Double dispatch: the data type calls the visit overload for its own class, which stores
      // the result in builtDefinition.
      dataType.accept(this);
      return getBuiltDefinition();
    }

    private UISimpleFieldDefinition getBuiltDefinition() {
      UISimpleFieldDefinition definition = this.builtDefinition;
      // Resets both fields after each build, so nothing carries over to the next call.
      this.key = null;
      this.builtDefinition = null;
      return definition;
    }

    @Override
    public void visit(BooleanDataType datatype) {
      // Each visit method follows the same order: common properties, then options, then any
      // type-specific extras.
      UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      this.builtDefinition = definition;
    }

    @Override
    public void visit(IntegerDataType datatype) {
      UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      this.builtDefinition = definition;
    }

    @Override
    public void visit(FloatDataType datatype) {
      UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      this.builtDefinition = definition;
    }

    @Override
    public void visit(DateDataType datatype) {
      UIDateFieldDefinition definition = new UIDateFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      // DisplayFormat is optional, and a null is passed through when it is absent.
      String format = getFieldDefinitionProperty(this.key, FIELD_DISPLAYFORMAT_KEY, null);
      definition.setDisplayFormat(format);
      this.builtDefinition = definition;
    }

    @Override
    public void visit(TimeDataType datatype) {
      UITimeFieldDefinition definition = new UITimeFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      // As for dates, a missing DisplayFormat leaves the format null.
      String format = getFieldDefinitionProperty(this.key, FIELD_DISPLAYFORMAT_KEY, null);
      definition.setDisplayFormat(format);
      this.builtDefinition = definition;
    }

    @Override
    public void visit(StringDataType datatype) {
      UIStringFieldDefinition definition = new UIStringFieldDefinition();
      buildDefinition(definition);
      addOptions(definition);
      // Always short form here; no property changes it.
      definition.setLongForm(false);
      this.builtDefinition = definition;
    }

    private void addOptions(UISimpleFieldDefinition definition) {
      String optionProvider = getFieldDefinitionProperty(this.key, FIELD_OPTIONPROVIDER_KEY, null);
      String optionKeys = getFieldDefinitionProperty(this.key, FIELD_OPTIONKEYS_KEY, null);
      
      // An OptionProvider takes precedence, and OptionKeys is then ignored even if present.
      if (optionProvider != null) {
        List<UIValueOption> options = loadOptions(optionProvider);
        definition.setSuggestedValues(options);
      } else if (optionKeys != null) {
        // see if there are option keys available
        List<String> optionKeyList = getOptionKeys(optionKeys);

        // if so, then build options using those keys
        if (!optionKeyList.isEmpty()) {
          List<UIValueOption> options = new ArrayList<UIValueOption>();
          for (String optionKey : optionKeyList) {
            // Name and Value are required for each option key, so a missing one throws
            // MissingResourceException; the Name is shown localized.
            String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
            String displayName = getLocalizedValue(name);
            String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
            UIValueOption option = new UIValueOption(displayName, value);
            options.add(option);
          }
          definition.setSuggestedValues(options);
        }
      }
    }

    private void buildDefinition(UISimpleFieldDefinition definition) {

      String name = getFieldDefinitionProperty(this.key, FIELD_NAME_KEY);
      String displayName = getFieldDefinitionProperty(this.key, FIELD_DISPLAYNAME_KEY);
      // AnyValueAllowed defaults to true, but parseBoolean treats anything other than 'true' in
      // any case as false, so 'yes' gives false.
      String anyValueAllowed = getFieldDefinitionProperty(this.key, FIELD_ANYVALUEALLOWED_KEY, "true");

      definition.setName(name);
      definition.setDisplayName(getLocalizedValue(displayName));
      // The XPath is the same string as the name.
      definition.setXPath(name);
      definition.setAnyValueAllowed(Boolean.parseBoolean(anyValueAllowed));
      // Definitions built here are never attributes.
      definition.setAttribute(false);
    }

    private List<String> getOptionKeys(String keys) {
      List<String> optionKeys = new ArrayList<String>();

      String[] keyValues = keys.split(VALUE_SEPARATOR);
      for (String keyValue : keyValues) {
        if ((keyValue != null) && (keyValue.trim().length() > 0)) {
          // Prefixed with the field key, so key Rating and entry ' hd ' give Rating.OptionKey.hd.
          String optionKey = this.key + OPTION_KEY_PREFIX + keyValue.trim();
          optionKeys.add(optionKey);
        }
      }

      return optionKeys;
    }
  }

  /**
   * Loads the the option value list.
   * 
   * @param providerClass the name of the option provider class.
   * 
   * @return the list of options.
   */
  private List<UIValueOption> loadOptions(String providerClass) {
    Object providerInstance = null;
    try {
      // The provider class is resolved through the current thread's context class loader, not this
      // class's loader.
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      Class<?> clazz = classLoader.loadClass(providerClass);
      // Needs an accessible no-argument constructor; any failure to load or instantiate is wrapped
      // in a RuntimeException naming the class.
      providerInstance = clazz.newInstance();
    } catch (Exception e) {
      String msg = "Failed to load option provider class: " + providerClass;
      throw new RuntimeException(msg, e);
    }

    // Checked after instantiation, so a class that is not a provider is still constructed before
    // it is rejected.
    if (!(providerInstance instanceof IUIValueOptionProvider)) {
      String className = IUIValueOptionProvider.class.getName();
      String msg = "The option provider class: " + providerClass + " does not implement interface: " + className;
      throw new RuntimeException(msg);
    }

    IUIValueOptionProvider provider = (IUIValueOptionProvider) providerInstance;
    // A new provider instance is created and queried on every call; it is not kept.
    return provider.getOptions();
  }
}
