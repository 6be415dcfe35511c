/*
 * Holds one content class field as a GWT-serializable model: its path, display settings, data and
 * widget type, occurrence limits, option list, current value and lock and partner state. Plain
 * setters store values; the string overloads of setDataType and setFieldType fall back to STRING
 * and TEXT_BOX when the text names no constant. isValid checks the current value against the data
 * type, using date and time formats that getFormat builds only on the client. hasNonDefaultValues
 * and hasNonDefaultPartnerValues report whether any setting departs from its default. Options are
 * sorted by key when set, and filtered option keys are copied into a set this object keeps.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UIContentClassField implements IsSerializable {
    
    /**
     * Shared by setOptions to sort each option list by key.
     */
    private static final KeyValuePair.KeyComparator keyComparator = new KeyValuePair.KeyComparator();
    
    /**
     * setDataType(String) falls back to STRING when its text names no constant here.
     */
    public static enum DataType implements IsSerializable { STRING, BOOLEAN, INTEGER, FLOAT, DATE, TIME };
    /**
     * setFieldType(String) falls back to TEXT_BOX when its text names no constant here.
     */
    public static enum FieldType implements IsSerializable { TEXT_BOX, TEXT_AREA, DROP_DOWN, COMBO_BOX };
    
    /**
     * getFormat returns null off the client, so both formats are null in server-side code.
     */
    private static final DateTimeFormat dateFormat = getFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormat timeFormat = getFormat("HH:mm:ss");
    
    private String path;
    private String displayName;
    
    private String displayFormat;
    
    /**
     * New fields start as free-text strings shown in a text box.
     */
    private DataType dataType = DataType.STRING;
    private FieldType fieldType = FieldType.TEXT_BOX;
    private boolean readOnly;
    
    /**
     * Null means no limit; either one being non-null makes hasNonDefaultValues return true.
     */
    private Integer min;
    private Integer max;
    
    private boolean multiValue;
    private boolean includeInBatch;
    
    private boolean isAutofillable;
    private String autofillProvider;
    
    private boolean isAttribute;   // indicates that this property represents an attribute of the parent property in metadata
                                                        
    private boolean isRequired;
                                                        
    private List<KeyValuePair> options;
    
    private String value;   // current value
    
    private boolean isLocked;         // apply this field to all selected titles and lock for editing
    /**
     * Starts true, so a new field stays disabled until setDisabled(false) is called.
     */
    private boolean disabled = true;
    private boolean hideInUI;       //set to true when required for processing but not to be shown to UI user
    
    private boolean canAddOptions = false;     //indicates that new options can be added to this field
    
    //the following items are only relevant to content class fields in a partner context - it is the
    //context of the partner asset when the client content class field is generated.
    private String parentValue;
    private boolean isParentLocked;
    
    /**
     * Kept null rather than empty: setFilteredOptionKeys stores null for a null or empty input.
     */
    private Set<String> filteredOptionKeys; //subset of options when we are in partner context

    
    /**
     * Leaves path null, and isTimeCodeType calls path.endsWith, so a path is needed before a TIME
     * value is validated.
     */
    public UIContentClassField() {}
    
    public UIContentClassField(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public List<KeyValuePair> getOptions() {
        return options;
    }
    
    /**
     * Treats null and an empty list alike, so callers need no null check.
     */
    public boolean hasOptions() {
        if (options == null || options.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
    //Date and time fields can't define value options in the UI - they must follow the formatting rules.
    public boolean canEditOptions() {
        if (dataType == DataType.DATE || dataType == DataType.TIME) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The list is stored by reference and sorted in place, so the caller's own list is reordered
     * too; null is stored without sorting.
     */
    public void setOptions(List<KeyValuePair> suggestedValues) {
        this.options = suggestedValues;
        if (options != null) {
            Collections.sort(options, keyComparator);
        }
    }    
    
    public Set<String> getFilteredOptionKeys() {
        return filteredOptionKeys;
    }

    /**
     * Null or empty input clears the filter to null. Otherwise the keys replace any earlier ones
     * in a set this object keeps. When the caller passes back the same set that
     * getFilteredOptionKeys returned, the copy is skipped, because clear() would empty that set
     * before addAll read from it.
     */
    public void setFilteredOptionKeys(Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            this.filteredOptionKeys = null;
        } else if (keys != filteredOptionKeys) {
            if (filteredOptionKeys == null) {
                filteredOptionKeys = new HashSet<String>();
            }
            filteredOptionKeys.clear();
            filteredOptionKeys.addAll(keys);
        }
    }
    
    public boolean hasFilteredOptions() {
        if (filteredOptionKeys == null || filteredOptionKeys.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Unlike setFilteredOptionKeys, this merges into the existing keys, creating the set on first
     * use; null or empty input changes nothing.
     */
    public void addFilteredOptionKeys(Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        if (filteredOptionKeys == null) {
            filteredOptionKeys = new HashSet<String>();
        }
        this.filteredOptionKeys.addAll(keys);
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
    
    /**
     * Matching ignores case, so "date" gives DATE. A null string fails on toUpperCase and an
     * unknown name fails in valueOf; both are caught and give STRING.
     */
    public void setDataType(String strDataType) {
        try {
            this.dataType = DataType.valueOf(strDataType.toUpperCase());
        } catch (Exception e) {
            this.dataType = DataType.STRING;
        }
    }    

    public FieldType getFieldType() {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }
    
    /**
     * Same case-insensitive match as setDataType(String): "combo_box" gives COMBO_BOX, and null or
     * unknown text gives TEXT_BOX.
     */
    public void setFieldType(String strFieldType) {
        try {
            this.fieldType = FieldType.valueOf(strFieldType.toUpperCase());
        } catch (Exception e) {
            this.fieldType = FieldType.TEXT_BOX;
        }
    }    

    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    public String getParentValue() {
        return parentValue;
    }

    public void setParentValue(String parentValue) {
        this.parentValue = parentValue;
    }

    public boolean isParentLocked() {
        return isParentLocked;
    }

    public void setParentLocked(boolean isParentLocked) {
        this.isParentLocked = isParentLocked;
    }

    /**
     * Blank counts as empty: "   " trims to length 0 and returns true.
     */
    public boolean isEmpty() {
        if ( (value == null) || (value.trim().length() < 1) ) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isReadOnly() {
        return readOnly;
    }
    
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * This method checks to see if there is anything in this field that is a non default.
     */
    public boolean hasNonDefaultValues() {
        // Checks run in order and the first match returns true. Counted settings are a non-blank
        // value, min or max, the lock, autofill flag or non-blank provider, a non-blank display
        // format, the batch flag, any option and any filtered key. readOnly, multiValue, required,
        // hidden and the data and field types are not counted. For example, a field whose only
        // setting is displayFormat "HH:mm" returns true.
        if (!isEmpty()) {
            return true;
        }
        if (getMin() != null || getMax() != null) {
            return true;
        }
        if (isLocked()) {
            return true;
        }
        if (isAutofillable()) {
            return true;
        }
        if (autofillProvider != null && autofillProvider.trim().length() > 0) {
            return true;
        }
        if (displayFormat != null && displayFormat.trim().length() > 0) {
            return true;
        }
        if (isIncludeInBatch()) {
            return true;
        }
        if (options != null && !options.isEmpty()) {
            return true;
        }
        if (hasFilteredOptions()) {
            return true;
        }
        return false;
    }
    
    /**
     * Counts only the settings a partner context can change: a non-blank value, the lock and the
     * filtered option keys.
     */
    public boolean hasNonDefaultPartnerValues() {
        if (!isEmpty()) {
            return true;
        }
        if (isLocked()) {
            return true;
        }
        if (hasFilteredOptions()) {
            return true;
        }
        return false; 
    }

    public boolean isValid() {
        // For every type but STRING, an empty or blank value is valid and only a non-blank value
        // is parsed. For INTEGER, " 42 " is trimmed and parses, so it is valid, while "4.2" throws
        // and is invalid; FLOAT accepts "4.2".
        switch(dataType) {
            case STRING:
                return true; //any string is valid
            case INTEGER:
                if (isEmpty()) {return true;}
                try {
                    Integer.parseInt(value.trim());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case FLOAT:
                if (isEmpty()) {return true;}
                try {
                    Double.parseDouble(value.trim());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case DATE:
                if (isEmpty()) {return true;}
                try {
                    // The value must match the fixed pattern with a literal T between date and
                    // time; any parse failure is caught and reported as invalid.
                    dateFormat.parse(value.trim());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            case TIME:
                if (isEmpty()) {return true;}
                // Fields whose path ends in one of the four time-code names are checked by
                // ContentClassValidator instead of a time pattern.
                if(isTimeCodeType()) {
                	return ContentClassValidator.isTimeCodeValid(value.trim());
                } else {
	                try {
	                	// A non-empty display format takes precedence over the default HH:mm:ss
	                	// pattern. When getFormat returns null for it, nothing is parsed and the
	                	// value is accepted.
	                	if (displayFormat != null && !displayFormat.isEmpty()){
	                		DateTimeFormat customFormat = getFormat(displayFormat);
	                		if(customFormat != null) {
	                			customFormat.parse(value.trim());
	                		}
	                	} else {
	                		// With no display format, the value must match HH:mm:ss; for example
	                		// "13:05:00" passes and "13:05" fails.
	                		timeFormat.parse(value.trim());
	                	}
	                    
	                    return true;
	                } catch (Exception e) {
	                    return false;
	                }
                }
                
            // BOOLEAN has no case of its own, so it lands here and every BOOLEAN value is
            // accepted.
            default:
                return true;  // unknown type - must assume it is valid.
        }
    }
    
    /**
     * GWT.isClient is true only in code compiled to run in the browser, so format objects are
     * created only there.
     */
    private static DateTimeFormat getFormat(String format) {
        if (GWT.isClient()) {
            return com.google.gwt.i18n.client.DateTimeFormat.getFormat(format);
        } else {
            //there is no valid implementation for server-side processing.
            return null;
        }
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isEnabled() {
        return !isDisabled();
    }
    
    /**
     * Stores the disabled flag; isEnabled returns its opposite.
     */
    public void setDisabled(boolean isHidden) {
        this.disabled = isHidden;
    }
    
    public boolean hideInUI() {
        return hideInUI;
    }
    
    public void setHideInUI(boolean hide) {
        this.hideInUI = hide;
    }
    
    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public boolean isIncludeInBatch() {
        return includeInBatch;
    }

    public void setIncludeInBatch(boolean includeInBatch) {
        this.includeInBatch = includeInBatch;
    }
    
    public boolean isAutofillable() {
        return isAutofillable;
    }

    public void setAutofillable(boolean isAutofillable) {
        this.isAutofillable = isAutofillable;
    }

    public String getAutofillProvider() {
        return autofillProvider;
    }

    public void setAutofillProvider(String autofillProvider) {
        this.autofillProvider = autofillProvider;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }

    /**
     * Read-only status is the only check; every other field can have a default value.
     */
    public boolean canHaveDefaultValue() {
        if(isReadOnly()){
            return false;
        }
        return true;
    }
    
    public boolean isAttribute() {
        return isAttribute;
    }

    public void setAttribute(boolean isAttribute) {
        this.isAttribute = isAttribute;
    }
    
    /**
     * Returns whether this field is a required field within its content class.
     */
    public boolean isRequired() {
        return isRequired;
    }
    
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }
    
    public boolean canAddOptions() {
        return canAddOptions;
    }
    
    public void setCanAddOptions(boolean canAdd) {
        canAddOptions = canAdd;
    }
    
    /**
     * Matches on the path suffix: a path ending "/TimeCodeTwo" is a time code, while one ending
     * "/TimeCodeFive" is not.
     */
    public boolean isTimeCodeType() {
    	if (path.endsWith("/TimeCodeOne") || path.endsWith("/TimeCodeTwo") || path.endsWith("/TimeCodeThree") || path.endsWith("/TimeCodeFour")) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
