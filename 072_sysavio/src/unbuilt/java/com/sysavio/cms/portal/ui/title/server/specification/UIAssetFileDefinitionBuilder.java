/*
 * Builds a UIAssetFileDefinition for a TitleConf from two resource bundles named after this class:
 * one holds field configuration, the other, with the suffix "Keys", holds display-name
 * translations. build reads the comma-separated list of field keys for the title's name. For each
 * key it resolves a data type name and passes the matching UIFieldDataType to a fresh
 * FieldDefinitionBuilder. That inner visitor creates the typed field definition, fills the common
 * properties, adds suggested values from a provider class or from inline option keys, and returns
 * the result. Every configuration read uses a property named "<fieldKey>.<suffix>".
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
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIBooleanOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIDateOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIFloatOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UITimeOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class UIAssetFileDefinitionBuilder {
    
    /**
     * Base property name for the field key list; a title-specific variant is
     * "FieldDefinitionKeys.<titleName>".
     */
    private static final String FILE_FIELD_KEYS = "FieldDefinitionKeys";
    
    /**
     * Splits both the field key list and OptionKeys values.
     */
    private static final String VALUE_SEPARATOR = ",";
    /**
     * Joins a field key to a property suffix, e.g. "rating" and "Name" give "rating.Name".
     */
    private static final String KEY_SEPARATOR = ".";
    
    private static final String FIELD_DATATYPE_KEY = "DataType";
    private static final String FIELD_NAME_KEY = "Name";
    private static final String FIELD_DISPLAYNAME_KEY = "DisplayName";
    private static final String FIELD_ANYVALUEALLOWED_KEY = "AnyValueAllowed";
    private static final String FIELD_DISPLAYFORMAT_KEY = "DisplayFormat";
    
    private static final String FIELD_OPTIONPROVIDER_KEY = "OptionProvider";
    private static final String FIELD_OPTIONKEYS_KEY = "OptionKeys";
    
    /**
     * Evaluates to ".OptionKey.", so inline option "g" of field "rating" lives under
     * "rating.OptionKey.g".
     */
    private static final String OPTION_KEY_PREFIX = KEY_SEPARATOR + "OptionKey" + KEY_SEPARATOR;
    private static final String FIELD_OPTIONKEY_NAME = "Name";
    private static final String FIELD_OPTIONKEY_VALUE = "Value";
    
    /**
     * Configuration properties; missing required keys surface as MissingResourceException.
     */
    private ResourceBundle configurationBundle;
    /**
     * Translations keyed by the raw configured text; a missing entry leaves that text unchanged.
     */
    private ResourceBundle localizationBundle;
    
    /**
     * Data type name to instance, used to turn the configured "DataType" string into a visitable
     * type.
     */
    private Map<String, UIFieldDataType> datatypes;
    /**
     * Used only for its name, as the fallback when a field sets no DataType.
     */
    private UIFieldDataType defaultDataType;
    
    public UIAssetFileDefinitionBuilder() {
        super();
        datatypes = new HashMap<String, UIFieldDataType>();
        defaultDataType = new StringDataType();
        // getBundle throws MissingResourceException when either bundle cannot be found, so
        // construction fails without both.
        configurationBundle = ResourceBundle.getBundle(this.getClass().getName());
        localizationBundle = ResourceBundle.getBundle(this.getClass().getName() + "Keys");
        List<UIFieldDataType> allDataTypes = new UIFieldDataTypeProvider().getAll();
        for(UIFieldDataType datatype : allDataTypes) {
            // Keyed by getName(); if two types share a name, the later one in the provider's list
            // replaces the earlier.
            datatypes.put(datatype.getName(), datatype);
        }
    }
    
    /**
     * The TitleConf supplies only its name, which picks the field key list.
     */
    public UIAssetFileDefinition build(TitleConf titleConf) {
        UIAssetFileDefinition definition = new UIAssetFileDefinition();
        buildFieldDefinitions(titleConf, definition);
        return definition;
    }
    
    private void buildFieldDefinitions(TitleConf titleConf, UIAssetFileDefinition definition) {
        List<String> fieldDefinitionKeys = getFieldDefinitionKeys(titleConf);
        for(String key : fieldDefinitionKeys) {
            UIAssetFileFieldDefinition fieldDefinition = new UIAssetFileFieldDefinition();
            // Fields are added in the order their keys appear in the configured list.
            fieldDefinition.setFieldDefinition(buildFieldDefinition(key));
            definition.addFieldDefinition(fieldDefinition);
        }
    }
    
    private UISimpleFieldDefinition buildFieldDefinition(String key) {
      String defaultTypeName = defaultDataType.getName();
      // With no "<key>.DataType" entry the field is treated as a string field.
      String dataTypeName = getFieldDefinitionProperty(key, FIELD_DATATYPE_KEY, defaultTypeName);
      // A name that is not in the map gives null, and the accept call inside
      // FieldDefinitionBuilder.build then throws a NullPointerException.
      UIFieldDataType dataType = datatypes.get(dataTypeName);
      // A new builder for each field, because the builder keeps the current key and result in
      // fields between build and the visit callback.
      FieldDefinitionBuilder builder = new FieldDefinitionBuilder();
      return builder.build(key, dataType);
    }
    
    /**
     * Used for required properties: a missing key throws MissingResourceException up to the
     * caller.
     */
    private String getFieldDefinitionProperty(String fieldDefinitionKey, String suffix) {
        String key = fieldDefinitionKey + KEY_SEPARATOR + suffix;
        return configurationBundle.getString(key);
    }
    
    /**
     * Used for optional properties; defaultValue may be null, which callers test to see whether
     * the property is set.
     */
    private String getFieldDefinitionProperty(String fieldDefinitionKey, String suffix, String defaultValue) {
        String value = null;
        String key = fieldDefinitionKey + KEY_SEPARATOR + suffix;
        try {
            value = configurationBundle.getString(key);
        } catch (MissingResourceException mre) {
            value = defaultValue;
        }
        return value;
    }
    
    /**
     * Chooses between a title-specific list and the generic list. For example, a title named
     * "Movie" uses "FieldDefinitionKeys.Movie" when that key exists and "FieldDefinitionKeys"
     * otherwise.
     */
    private List<String> getFieldDefinitionKeys(TitleConf titleConf) {
        List<String> keys = new ArrayList<String>();
        String keyName = FILE_FIELD_KEYS;
        String assetType = titleConf.getName();
        // A null or empty title name goes straight to the generic list.
        if((assetType != null) && (assetType.length() > 0)) {
            String specificKeyName = keyName + KEY_SEPARATOR + assetType;
            if(configurationBundle.containsKey(specificKeyName)) {
                keyName = specificKeyName;
            }
        }
        // The chosen list is required; if the generic key is also missing, getString throws.
        String keyValue = configurationBundle.getString(keyName);
        String[] values = keyValue.split(VALUE_SEPARATOR);
        for(String value : values) {
            // Entries are trimmed and blanks dropped, so "a, ,b ," yields [a, b].
            if((value != null) && (value.trim().length() > 0)) {
                keys.add(value.trim());
            }
        }
        return keys;
    }
    
    /**
     * Returns the translation of key, or key itself when the localization bundle has no entry for
     * it.
     */
    private String getLocalizedValue(String key) {
        String localizedValue = key;
        try {
             localizedValue = localizationBundle.getString(key);
        } catch (MissingResourceException mre) {
            // ignore
        }
        return localizedValue;
    }
    
    /**
     * Visitor that builds one UISimpleFieldDefinition per build call: build stores the key, accept
     * calls back into the matching visit overload, which stores its result in builtDefinition, and
     * getBuiltDefinition hands it back.
     */
    private class FieldDefinitionBuilder implements IUIFieldDataTypeVisitor {
        
        // Note: not thread safe
        
        private String key;
        private UISimpleFieldDefinition builtDefinition = null;
        

        public FieldDefinitionBuilder() {
            super();
        }
        
        /**
         * key must be set before accept, because every visit method reads it to look up
         * properties.
         */
        public UISimpleFieldDefinition build(String key, UIFieldDataType datatype) {
            this.key = key;
            datatype.accept(this);
            return getBuiltDefinition();
        }
        
        /**
         * Clears key and the stored result after reading them, so nothing carries over into a
         * later build on the same instance.
         */
        private UISimpleFieldDefinition getBuiltDefinition() {
            UISimpleFieldDefinition definition = builtDefinition;
            key = null;
            builtDefinition = null;
            return definition;
        }

        public void visit(BooleanDataType datatype) {
            UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            // A configured OptionProvider takes precedence; OptionKeys is read but ignored
            // whenever a provider is set.
            if(optionProvider != null) {
                List<UIBooleanOption> options = loadOptions(optionProvider, UIBooleanOption.class);
                // A provider that returns null adds no suggested values.
                if(options != null) {
                    for(UIBooleanOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    // Name and Value are required for each inline option; a missing one throws
                    // MissingResourceException.
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    // Only "true" in any letter case gives true; any other text, such as "yes",
                    // gives false without an error.
                    Boolean typedValue = new Boolean(value);
                    UIBooleanOption option = new UIBooleanOption(displayName, typedValue);
                    definition.getSuggestedValues().add(option);
                }
            }
            builtDefinition = definition;
        }

        public void visit(IntegerDataType datatype) {
            UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            if(optionProvider != null) {
                List<UIIntegerOption> options = loadOptions(optionProvider, UIIntegerOption.class);
                if(options != null) {
                    for(UIIntegerOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    // Text that is not an integer throws NumberFormatException, which stops the
                    // whole build.
                    Long typedValue = new Long(value);
                    UIIntegerOption option = new UIIntegerOption(displayName, typedValue);
                    definition.getSuggestedValues().add(option);
                }
            }
            builtDefinition = definition;
        }

        public void visit(FloatDataType datatype) {
            UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            if(optionProvider != null) {
                List<UIFloatOption> options = loadOptions(optionProvider, UIFloatOption.class);
                if(options != null) {
                    for(UIFloatOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    Float typedValue = new Float(value);
                    // The value is stored in Float's string form, so a configured "1" becomes
                    // "1.0", and non-numeric text throws NumberFormatException.
                    UIFloatOption option = new UIFloatOption(displayName, typedValue.toString());
                    definition.getSuggestedValues().add(option);
                }
            }
            builtDefinition = definition;
        }

        public void visit(DateDataType datatype) {
            UIDateFieldDefinition definition = new UIDateFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            if(optionProvider != null) {
                List<UIDateOption> options = loadOptions(optionProvider, UIDateOption.class);
                if(options != null) {
                    for(UIDateOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    try {
                        String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
                        DateFormat format = new SimpleDateFormat(datePattern);
                        // The parsed Date is discarded; the raw text is stored. parse checks only
                        // that the text begins with something matching the pattern, so
                        // "2020-01-02T03:04:05" passes.
                        format.parse(value);    // ensure valid format
                        UIDateOption option = new UIDateOption(displayName, value);   // value stored as string
                        definition.getSuggestedValues().add(option);
                    } catch (ParseException pe) {
                        // A value that does not parse aborts the build with an unchecked exception
                        // naming the value and the option key.
                        throw new RuntimeException("Failed to load the date option value: " + value + " for file field option: " + optionKey);
                    }
                }
            }
            // Optional; with no "<key>.DisplayFormat" entry the display format is set to null.
            String format = getFieldDefinitionProperty(key, FIELD_DISPLAYFORMAT_KEY, null);
            definition.setDisplayFormat(format);
            builtDefinition = definition;
        }

        public void visit(TimeDataType datatype) {
            UITimeFieldDefinition definition = new UITimeFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            if(optionProvider != null) {
                List<UITimeOption> options = loadOptions(optionProvider, UITimeOption.class);
                if(options != null) {
                    for(UITimeOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    try {
                        String timePattern = "HH:mm:ss";
                        DateFormat format = new SimpleDateFormat(timePattern);
                        // Checked against the "HH:mm:ss" pattern, for example "14:30:00"; only the
                        // original text is kept.
                        format.parse(value);    // ensure valid format
                        UITimeOption option = new UITimeOption(displayName, value);    // value stored as string
                        definition.getSuggestedValues().add(option);
                    } catch (ParseException pe) {
                        throw new RuntimeException("Failed to load the date option value: " + value + " for file field option: " + optionKey);
                    }
                }
            }
            // Set the same way as for dates: null when no DisplayFormat is configured.
            String format = getFieldDefinitionProperty(key, FIELD_DISPLAYFORMAT_KEY, null);
            definition.setDisplayFormat(format);
            builtDefinition = definition;
        }

        public void visit(StringDataType datatype) {
            UIStringFieldDefinition definition = new UIStringFieldDefinition();
            buildDefinition(definition);
            String optionProvider = getFieldDefinitionProperty(key, FIELD_OPTIONPROVIDER_KEY, null);
            String optionKeys = getFieldDefinitionProperty(key, FIELD_OPTIONKEYS_KEY, null);
            if(optionProvider != null) {
                List<UIStringOption> options = loadOptions(optionProvider, UIStringOption.class);
                if(options != null) {
                    for(UIStringOption option : options) {
                        definition.getSuggestedValues().add(option);
                    }
                }
            } else if(optionKeys != null) {
                List<String> optionKeyList = getOptionKeys(optionKeys);
                for(String optionKey : optionKeyList) {
                    String name = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_NAME);
                    String displayName = getLocalizedValue(name);
                    String value = getFieldDefinitionProperty(optionKey, FIELD_OPTIONKEY_VALUE);
                    UIStringOption option = new UIStringOption(displayName, value);
                    definition.getSuggestedValues().add(option);
                }
            }
            // String fields built here are always single-line, whatever the configuration says.
            definition.setLongForm(false);
            builtDefinition = definition;
        }
        
        /**
         * Fills the properties common to every type. Name and DisplayName are required, while
         * AnyValueAllowed defaults to "true"; parseBoolean makes any value other than "true",
         * ignoring case, into false.
         */
        private void buildDefinition(UISimpleFieldDefinition definition) {
            String name = getFieldDefinitionProperty(key, FIELD_NAME_KEY);
            String displayName = getFieldDefinitionProperty(key, FIELD_DISPLAYNAME_KEY);
            String anyValueAllowed = getFieldDefinitionProperty(key, FIELD_ANYVALUEALLOWED_KEY, "true");
            definition.setName(name);
            definition.setDisplayName(getLocalizedValue(displayName));
            // The field name also serves as its XPath, so renaming a field changes where its value
            // is addressed.
            definition.setXPath(name);
            definition.setAnyValueAllowed(Boolean.parseBoolean(anyValueAllowed));
            // Fields from this builder are never flagged as attributes.
            definition.setAttribute(false);
        }
        
        /**
         * Creates the provider through the thread context class loader with its no-argument
         * constructor. Any failure to load or create it is wrapped in a RuntimeException.
         */
        private <T extends UIValueOption> List<T> loadOptions(String providerClass, Class<T> optionType) {
            Object providerInstance = null;
            try {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                Class<?> clazz = classLoader.loadClass(providerClass);
                providerInstance = clazz.newInstance();
            } catch (Exception e) {
                String msg = "Failed to load option provider class: " + providerClass;
                throw new RuntimeException(msg, e);
            }
            // Rejects classes that load but do not implement IUIValueOptionProvider, with a
            // message naming both classes.
            if(!(providerInstance instanceof IUIValueOptionProvider)) {
                String className = IUIValueOptionProvider.class.getName();
                String msg = "The option provider class: " + providerClass + " does not implement interface: " + className;
                throw new RuntimeException(msg);
            }
            @SuppressWarnings("unchecked")
            IUIValueOptionProvider<T> provider = (IUIValueOptionProvider<T>)providerInstance;
            return provider.getOptions();
        }
        
        /**
         * Turns an OptionKeys value into full property prefixes. For example, for field "rating",
         * " g , pg" gives ["rating.OptionKey.g", "rating.OptionKey.pg"]; blank entries are
         * skipped.
         */
        private List<String> getOptionKeys(String keys) {
            List<String> optionKeys = new ArrayList<String>();
            String[] keyValues = keys.split(VALUE_SEPARATOR);
            for(String keyValue : keyValues) {
                if((keyValue != null) && keyValue.trim().length() > 0) {
                    String optionKey = key + OPTION_KEY_PREFIX + keyValue.trim();
                    optionKeys.add(optionKey);
                }
            }
            return optionKeys;
        }

    }

}
