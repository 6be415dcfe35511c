package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.ui.title.server.specification.UIAssetSpecificationBuilder;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class UIContentClassFactory {

    /**
     * These are display names only. The matching values are always "true" and "false".
     */
    private static final String DISPLAY_NAME_TRUE = "Y";
    private static final String DISPLAY_NAME_FALSE = "N";

    private UIContentClassFactory() {
        // Utility class - Don't allow instantiation
    }

    public static UIContentClassAsset createUIAsset(String path, ContentClassAsset asset) {
        UIContentClassAsset uiAsset = new UIContentClassAsset(path);
        // Starts disabled, so a missing asset gives a disabled UI asset with no limits copied.
        uiAsset.setDisabled(true);
        if (asset != null) {
            uiAsset.setDisabled(asset.isDisabled());
            uiAsset.setMin(asset.getMin());
            uiAsset.setMax(asset.getMax());
            uiAsset.setBatchMin(asset.getBatchMin());
            uiAsset.setBatchMax(asset.getBatchMax());
            uiAsset.setHideFileView(asset.isHideFileView());
            uiAsset.setRequiresFile(asset.isRequiresFile());
        }

        return uiAsset;
    }

    /**
     * A null or unrecognised variable falls back to STRING, because instanceof is false for null.
     */
    public static UIContentClassField.DataType getDataType(Variable var) {
        if (var instanceof StringVariable) {
            return UIContentClassField.DataType.STRING;
        } else if (var instanceof BooleanVariable) {
            return UIContentClassField.DataType.BOOLEAN;
        } else if (var instanceof IntegerVariable) {
            return UIContentClassField.DataType.INTEGER;
        } else if (var instanceof FloatVariable) {
            return UIContentClassField.DataType.FLOAT;
        } else if (var instanceof DateVariable) {
            return UIContentClassField.DataType.DATE;
        } else if (var instanceof TimeVariable) {
            return UIContentClassField.DataType.TIME;
        }

        return UIContentClassField.DataType.STRING;
    }

    /**
     * Any data type not listed falls back to STRING.
     */
    public static UIContentClassField.DataType getDataType(CustomField cf) {
        switch (cf.dataType) {
        case BOOLEAN:
            return UIContentClassField.DataType.BOOLEAN;
        case DATE:
            return UIContentClassField.DataType.DATE;
        case FLOAT:
            return UIContentClassField.DataType.FLOAT;
        case INTEGER:
            return UIContentClassField.DataType.INTEGER;
        case STRING:
            return UIContentClassField.DataType.STRING;
        case TIME:
            return UIContentClassField.DataType.TIME;
        default:
            break;
        }

        return UIContentClassField.DataType.STRING;
    }

    /**
     * Creates a list of display name-value pairs. If the variable has an option provider, the provider's options are
     * used; otherwise the variable options followed by the content class field options are used. Boolean variables
     * without any options get Y/N values.
     * 
     * The returned list will be null if no options can be found.
     * 
     * @param var the variable
     * @param ccField the content class field, may be null
     * @return the suggested values, or null
     */
    public static List<KeyValuePair> createSuggestedValues(SimpleVariable var, ContentClassField ccField) {
        if (var == null) {
            return null;
        }

        String optionProvider = var.getOptionProvider();
        // A provider takes precedence. If it returns null or nothing, the variable's own options
        // and the field options are not consulted, and only the Boolean fallback below can apply.
        if (optionProvider != null) {
            // Option provider is specified, so try to use that first
            List<VariableOption> options = UIAssetSpecificationBuilder.getProviderOptions(optionProvider);
            if ((options != null) && (options.isEmpty() == false)) {
                List<KeyValuePair> list = new ArrayList<KeyValuePair>(options.size());
                for (VariableOption option : options) {
                    KeyValuePair kvp = new KeyValuePair(option.getName(), option.getValue());
                    list.add(kvp);
                }
                return list;
            }
        } else {
            // If there is no option provider, then build the map from other information
            LinkedHashMap<String, String> optionsMap = new LinkedHashMap<>();
            List<VariableOption> varOptions = var.getOptions();
            if (varOptions != null && varOptions.isEmpty() == false) {
                // The var has a list of options defined for it. Add these to the map.
                for (VariableOption option : varOptions) {
                    optionsMap.put(option.getName(), option.getValue());
                }
            }

            if (ccField != null) {
                // Add the content class suggested values
                List<ContentClassOption> ccOptions = ccField.getOptions();
                if (ccOptions != null && ccOptions.isEmpty() == false) {
                    // The content class has a list of values/options defined. Add these to the map.
                    for (ContentClassOption ccOption : ccOptions) {
                        optionsMap.put(ccOption.getDisplayName(), ccOption.getValue());
                    }
                }
            }

            if (optionsMap.isEmpty() == false) {
                return optionsMap.entrySet().stream().map(e -> new KeyValuePair(e.getKey(), e.getValue()))
                        .collect(Collectors.toList());
            }
        }

        // Reached when the provider or the merged map yields nothing.
        if (var instanceof BooleanVariable) {
            List<KeyValuePair> list = new ArrayList<KeyValuePair>(2);
            list.add(new KeyValuePair(DISPLAY_NAME_TRUE, "true"));
            list.add(new KeyValuePair(DISPLAY_NAME_FALSE, "false"));
            return list;
        }

        return null;
    }

    /**
     * Create suggested values for custom fields for partners.
     * 
     * @param cf the custom field
     * @param ccField the content class field
     * @return the suggested values without disabled options, or null if either argument is null
     */
    public static List<KeyValuePair> createPartnerSuggestedValues(CustomField cf, ContentClassField ccField) {
        if (cf == null || ccField == null) {
            return null;
        }

        // Returns an empty list, not null, when the field has no options.
        List<KeyValuePair> list = new ArrayList<>();

        List<ContentClassOption> ccOptions = ccField.getOptions();
        if (ccOptions != null && ccOptions.isEmpty() == false) {
            for (ContentClassOption ccOption : ccOptions) {
                KeyValuePair kvp = new KeyValuePair(ccOption.getDisplayName(), ccOption.getValue());
                list.add(kvp);
            }
        }

        // Remove any disabled options
        Set<String> disabledKeys = ccField.getDisabledOptionKeys();
        if (list.isEmpty() == false && disabledKeys != null && disabledKeys.isEmpty() == false) {
            // Removal goes through the iterator so the list can be changed during the loop without
            // a ConcurrentModificationException.
            Iterator<KeyValuePair> itr = list.iterator();
            while (itr.hasNext()) {
                KeyValuePair kvp = itr.next();
                // Disabled keys are matched against option values, not display names.
                if (disabledKeys.contains(kvp.getValue())) {
                    itr.remove();
                }
            }
        }

        return list;
    }

    public static List<KeyValuePair> createSuggestedValuesNew(SimpleVariable var) {
        if (var == null) {
            return null;
        }

        List<VariableOption> options = null;
        String optionProvider = var.getOptionProvider();
        if (optionProvider != null) {
            // If an option provider is specified in the var, then use that
            options = UIAssetSpecificationBuilder.getProviderOptions(optionProvider);
        } else {
            // No provider specified, so just use the var itself
            options = var.getOptions();
        }

        // A non-null but empty option list is returned as an empty list, so the Boolean Y/N
        // fallback applies only when no list exists at all.
        if (options != null) {
            List<KeyValuePair> list = new ArrayList<>();
            for (VariableOption option : options) {
                KeyValuePair kvp = new KeyValuePair(option.getName(), option.getValue());
                list.add(kvp);
            }
            return list;
        }

        // If there are no options, then we use Y/N for a boolean variable
        if (var instanceof BooleanVariable) {
            List<KeyValuePair> list = new ArrayList<KeyValuePair>();
            list.add(new KeyValuePair(DISPLAY_NAME_TRUE, "true"));
            list.add(new KeyValuePair(DISPLAY_NAME_FALSE, "false"));
            return list;
        }

        return null;
    }

    /**
     * Creates a map of display name-value pairs based on the following (in order): 1. Content Class options
     * 
     * @param cf the custom field
     * @param ccField the content class field, may be null
     * @return the suggested values, or null if the custom field is null
     */

    public static List<KeyValuePair> createSuggestedValues(CustomField cf, ContentClassField ccField) {
        if (cf == null) {
            return null;
        }

        // The result is never null for a non-null custom field. It may be empty for non-Boolean
        // types.
        List<KeyValuePair> list = new ArrayList<>();
        if (ccField != null) {
            // Add the content class suggested values
            List<ContentClassOption> ccOptions = ccField.getOptions();
            if (ccOptions != null && ccOptions.isEmpty() == false) {
                // The content class has a list of values/options defined. Add these to the map.
                for (ContentClassOption ccOption : ccOptions) {
                    KeyValuePair kvp = new KeyValuePair(ccOption.getDisplayName(), ccOption.getValue());
                    list.add(kvp);
                }
            }
        }

        // If there are no options, then we use Y/N for a boolean variable
        if (cf.dataType == CustomField.DataType.BOOLEAN && list.isEmpty()) {
            list.add(new KeyValuePair(DISPLAY_NAME_TRUE, "true"));
            list.add(new KeyValuePair(DISPLAY_NAME_FALSE, "false"));
        }

        return list;
    }

    /**
     * Creates a content class object for the UI tier from a regular content class. The UIContentClass will not contain
     * the metadata element.
     * 
     * @param cc the content class
     * @return the UI content class
     */
    public static UIContentClass createUIContentClassWithoutMetadata(ContentClass cc) {
        UIContentClass uicc = new UIContentClass();
        uicc.setId(cc.getId());
        // The type and the special usage are stored as enum ordinals. Reordering those enum
        // constants changes the ids sent to the UI.
        uicc.setTypeId(cc.getType().ordinal());
        uicc.setName(cc.getName());
        uicc.setDescription(cc.getDescription());
        uicc.setDefault(cc.isDefault());
        uicc.setSpecialUsageId(cc.getSpecialUsage().ordinal());
        return uicc;
    }

    /**
     * Creates a list of KVPs from a group of autofill provider objects
     * 
     * @param providers the autofill providers
     * @return the key-value pairs, or null if providers is null
     */
    public static List<KeyValuePair> createAutofillProviders(List<AutofillProvider> providers) {
        if (providers == null) {
            return null;
        }

        List<KeyValuePair> uiList = new ArrayList<KeyValuePair>();
        for (AutofillProvider p : providers) {
            // Unlike the other builders here, the key is the Java class and the value is the
            // display name.
            uiList.add(new KeyValuePair(p.getJavaClass(), p.getDisplayName()));
        }

        return uiList;
    }
}
