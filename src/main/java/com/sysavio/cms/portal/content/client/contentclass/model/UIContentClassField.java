package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Field definition plus its current value, sent over GWT RPC; a field group reuses it as its base.
 */
public class UIContentClassField implements IsSerializable {

  /**
   * Built once; null when not running on the client (see getFormat).
   */
  private static final com.google.gwt.i18n.client.DateTimeFormat dateFormat = getFormat("yyyy-MM-dd'T'HH:mm:ss");
  private static final com.google.gwt.i18n.client.DateTimeFormat timeFormat = getFormat("HH:mm:ss");

	private String path;
	private String displayName;
	private String displayFormat;
	private UIFieldDataType dataType = UIFieldDataType.STRING;
	private boolean multiLineInput;
	private boolean readOnly;
  /**
   * Null means no bound was set; hasNonDefaultValues treats either bound being set as a
   * non-default value.
   */
  private Integer min;
  private Integer max;
  private boolean multiValue;
  private boolean includeInBatch;
  private boolean isAutofillable;
  private String autofillProvider;
  private boolean isAttribute;
  private boolean isRequired;
	
	private List<KeyValuePair> suggestedValues;

	private String value;
	private boolean isLocked;
	private boolean disabled = true;	// default to disabled unless explicitly enabled
	private boolean canAddOptions = false;  // Are able to add options to list
	private String parentValue;
	private boolean isParentLocked;
	// for partner level when you filter how many of the suggested values you want to use
	private Set<String> filteredSuggestedValueKeys;
	
	public UIContentClassField() {
		
	}
	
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

  public List<KeyValuePair> getSuggestedValues() {
    return suggestedValues;
  }

  public boolean hasSuggestedValues() {
    // DATE and TIME fields never report suggested values, even when a list is set.
    if ((dataType == UIFieldDataType.DATE) || (dataType == UIFieldDataType.TIME)) {
      return false;
    }
    return (this.suggestedValues != null);
  }

  public void setSuggestedValues(List<KeyValuePair> suggestedValues) {
    this.suggestedValues = suggestedValues;
  }

  public boolean isMultiLineInput() {
    return multiLineInput;
  }

  public void setMultiLineInput(boolean multiLineInput) {
    this.multiLineInput = multiLineInput;
  }

  public Set<String> getFilteredSuggestedValueKeys() {
    return filteredSuggestedValueKeys;
  }

  /**
   * Sets the specified collection of values as the filtered suggested values for this field.  If the parameter is
   * null or empty then this field will not contain any filtered values.
   *
   * @param keys the filtered suggested value keys
   */
  public void setFilteredSuggestedValueKeys(Collection<String> keys) {
    // The keys are copied into this field's own set, so later changes to the argument are not seen
    // here. Null or empty input makes the set null, not empty.
    if ((keys != null) && (! keys.isEmpty())) {
      if (this.filteredSuggestedValueKeys == null) {
        this.filteredSuggestedValueKeys = new HashSet<String>();
      }
      // Cleared so that a reused set holds only the new keys instead of adding to the old ones.
      this.filteredSuggestedValueKeys.clear();
      this.filteredSuggestedValueKeys.addAll(keys);
    } else {
      this.filteredSuggestedValueKeys = null;
    }

  }

  /**
   * Convenience method which will return true if this field contains partner filtered suggested values.
   *
   * @return <code>True</code> if this field contains a list of partner filtered suggested values.
   */
  public boolean hasFilteredSuggestedValues() {
    return ((this.filteredSuggestedValueKeys != null) && (! this.filteredSuggestedValueKeys.isEmpty()));
  }

  /**
   * Appends the specified collection of filtered suggested value keys to this field.  If the parameter collection is
   * null or empty then no changes are made to this field.
   *
   * @param keys the filtered suggested value keys to add
   */
  public void addFilteredSuggestedValueKeys(Collection<String> keys) {
    // Unlike setFilteredSuggestedValueKeys, null or empty input leaves an existing set untouched.
    // Duplicate keys collapse because the target is a set.
    if ((keys != null) && (! keys.isEmpty())) {
      if (this.filteredSuggestedValueKeys == null) {
        this.filteredSuggestedValueKeys = new HashSet<String>();
      }
      this.filteredSuggestedValueKeys.addAll(keys);
    }
  }

  public UIFieldDataType getDataType() {
    return dataType;
  }

  public void setDataType(UIFieldDataType dataType) {
    this.dataType = dataType;
  }
  
  public void setDataType(String strDataType) {
    // Matching ignores case, so "integer" gives INTEGER. Null or unknown names are caught here and
    // fall back to STRING.
    try {
      dataType = UIFieldDataType.valueOf(strDataType.toUpperCase());
    }catch (Exception ex) {
      dataType = UIFieldDataType.STRING;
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
  public boolean isEmpty() {
		// A value of only whitespace counts as empty, e.g. "   ".
		return (value == null) || (value.trim().length() < 1);
	}

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Convenience method which will return <code>true</code> if any of the following is met:
   * <ul>
   *   <li>the field has a default value</li>
   *   <li>the field has a min or max set</li>
   *   <li>the field is locked</li>
   *   <li>the field is flagged as "autofillable"</li>
   *   <li>the field has an autofill provider</li>
   *   <li>the field has a display format associated with it</li>
   *   <li>the field is set to be included in batch entry</li>
   *   <li>the field has suggested values</li>
   *   <li>the field has filtered suggested values</li>
   * </ul>
   *
   * If the above are not met, a value of false will be returned.  These checks will be performed in this order with
   * the method returning true as soon as one of the tests passes.
   *
   * @return <code>True</code> if any of the above conditions is met
   */
  public boolean hasNonDefaultValues() {
    // The data type is not checked here. Suggested values on DATE or TIME fields do not count,
    // because hasSuggestedValues excludes them.
    if (!isEmpty()) {
      return true;
    }
    if ((getMin() != null) || (getMax() != null)) {
      return true;
    }
    if (isLocked()) {
      return true;
    }
    if (isAutofillable()) {
      return true;
    }
    if ((autofillProvider != null) && (autofillProvider.trim().length() > 0)) {
      return true;
    }
    if ((displayFormat != null) && (displayFormat.trim().length() > 0)) {
      return true;
    }
    if (isIncludeInBatch()) {
      return true;
    }
    if (hasSuggestedValues()) {
      return true;
    }
    if (hasFilteredSuggestedValues()) {
      return true;
    }

    return false;
  }

  /**
   * This is a specialized form of the hasNonDefaultValues() method that will only check for the following.  If
   * none of the following conditions are met the method will return <code>false</code>:
   * <ul>
   *   <li>Has a value</li>
   *   <li>Is locked</li>
   *   <li>Has filtered suggested values</li>
   *</ul>
   * @return <code>True</code> if any of the above conditions is met
   */
  public boolean hasNonDefaultPartnerValues() {
    if (!isEmpty()) {
      return true;
    }
    if (isLocked()) {
      return true;
    }
    if (hasFilteredSuggestedValues()) {
      return true;
    }
    return false;
  }

  /**
   * Checks whether the value can be parsed according to the field's data type.  Empty values are valid.
   * @return <code>True</code> if the value is valid for the data type
   */
  public boolean isValid() {

	  switch (this.dataType) {

      // STRING falls through to BOOLEAN's break on purpose, so any check added under BOOLEAN would
      // also apply to STRING.
      case STRING:
        // no checks are done for strings
      case BOOLEAN:   // we are doing dropdown list with only true or false values
        break;

      case INTEGER:
        // Empty values always pass. Decimals such as "12.0" and values beyond int range such as
        // "2147483648" fail.
        if (isEmpty())
          break;
        try {
          Integer.parseInt(value.trim());
        } catch (Exception ex) {
          return false;
        }
        break;

      case FLOAT:
        if (isEmpty())
          break;
        try {
          // Scientific notation such as "1e3" is accepted.
          Double.parseDouble(value.trim());
        } catch (Exception ex) {
          return false;
        }
        break;

      case DATE:
        if (isEmpty())
          break;
        try {
          // The pattern is year-month-day, a literal T, then 24-hour time with seconds. Text that
          // does not match is rejected through the exception.
          dateFormat.parse(value.trim());
        } catch (Exception ex) {
          return false;
        }
        break;

      case TIME:
        if (isEmpty())
          break;
        // Time-code fields skip timeFormat entirely, and the validator's result is returned as is.
        if (isTimeCodeType()) {
          String timeCode = value.trim();
          return ContentClassValidator.isTimeCodeValid(timeCode);
        }
        try {
          // Expects 24-hour time with seconds, e.g. "13:45:00".
          timeFormat.parse(value.trim());
        } catch (Exception ex) {
          return false;
        }
        break;
    }
    return true;
  }

    // Formats are only available on the client; on the server this returns null
    private static com.google.gwt.i18n.client.DateTimeFormat getFormat(String format) {
      if (GWT.isClient()) {
        return com.google.gwt.i18n.client.DateTimeFormat.getFormat(format);
      }
      return null;
    }

  public boolean isDisabled() {
		return disabled;
	}

  /**
   * Fields start disabled, so this is false until setDisabled(false) is called.
   */
  public boolean isEnabled() {
    return !isDisabled();
  }

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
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
   * Returns <code>true</code> if this field is allowed to have a default value.   This is true as long as this field
   * is not classified as "read-only" as that is the only element that will prevent a default value.  Multi-value
   * fields are still allowed to have a default value in the event they are only valued one time and therefore are
   * not truly a multi-value field.
   *
   * @return <code>True</code> if this field can have a default value
   */
  public boolean canHaveDefaultValue() {
    // Read-only is the only thing that blocks a default value; multi-value fields may still have
    // one.
    if (isReadOnly()) return false;
    return true;
  }

  public boolean isAttribute() {
    return isAttribute;
  }

  public void setAttribute(boolean attribute) {
    isAttribute = attribute;
  }

  public boolean isRequired() {
    return this.isRequired;
  }

  public void setRequired(boolean required) {
    this.isRequired = required;
  }

  public boolean canAddOptions() {
    return canAddOptions;
  }

  public void setCanAddOptions(boolean canAddOptions) {
    this.canAddOptions = canAddOptions;
  }

  /**
   * Requires a non-null path, which the no-arg constructor leaves unset. Only a suffix after a
   * slash matches, e.g. "a/TimeCodeTwo" but not a bare "TimeCodeTwo".
   */
  public boolean isTimeCodeType() {
    if (path.endsWith("/TimeCodeOne") || path.endsWith("/TimeCodeTwo") ||
        path.endsWith("/TimeCodeThree") || path.endsWith("/TimeCodeFour")) {
      return true;
    }
    return false;
  }
}
