/*
 * Holds the settings of one metadata field, keyed by its path: state flags, field type, min/max
 * bounds, autofill provider, display pattern, default value, drop-down options and disabled option
 * keys. Boolean setters take a `Boolean` and ignore null, so a missing value keeps the current
 * flag, which starts as false. The `Integer` and `String` setters store null as given. The option
 * list and the disabled-key set are created only on first add, so their getters return null until
 * then. The copy constructor copies every field, putting the collections into new containers.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a metadata field
 */
public class ContentClassField implements Serializable {
	private static final long serialVersionUID = 1946025321716873919L;
	private String path;                             // Field path e.g. /Fields/Primary/Field
	private boolean disabled;                        // Whether field is disabled
	private boolean isLocked;                        // Whether field is locked
	private boolean isAttribute;                     // Whether field is an attribute
	private boolean isRequired;                      // Whether field is required
	private boolean includeInBatch;                  // Whether field will be set on all assets in a batch - default=false
	private boolean isAutofillable;
	private boolean hideInUIOnly;                    // Whether field is needed for processing but hidden from console users
	private FieldType fieldType;
	/**
	 * Kept as `Integer` rather than `int`, so unlike the boolean flags these bounds can hold null,
	 * and their setters store null as given.
	 */
	private Integer min;
	private Integer max;
	private String autofillProvider;
	private String displayPattern;
	private String defaultValue;
	private List<ContentClassOption> options;        // Options for drop-down fields, default value is [null]
	/**
	 * A `TreeSet`, so keys are kept sorted and duplicates collapse into one entry.
	 */
	private Set<String> disabledOptionKeys;          // List of disabled - for type=combo and type=dropdown

	public enum FieldType {TEXT_BOX, TEXT_AREA, DROP_DOWN, COMBO_BOX};

	//--------------------------------------------------------
	// Constructors
	//--------------------------------------------------------
	public ContentClassField(String path) {
		this.path = path;
	}

	/**
	 * The options and disabled keys are added into new collections, so later adds on the copy do
	 * not change the source's lists, although the option objects themselves are shared. If the
	 * source has null or empty collections, the copy's stay null. A null argument throws
	 * `NullPointerException` on the first line.
	 */
	public ContentClassField(ContentClassField ff) {
		fieldType = ff.fieldType;
		autofillProvider = ff.autofillProvider;
		defaultValue = ff.defaultValue;
		addDisabledOptionKeys(ff.getDisabledOptionKeys());
		displayPattern = ff.displayPattern;
		includeInBatch = ff.includeInBatch;
		isAttribute = ff.isAttribute;
		isAutofillable = ff.isAutofillable;
		hideInUIOnly = ff.hideInUIOnly;
		isLocked = ff.isLocked;
		disabled = ff.disabled;
		isRequired = ff.isRequired;
		max = ff.max;
		min = ff.min;
		addOptions(ff.getOptions());
		path = ff.path;
	}

	//--------------------------------------------------------
	// Getters/setters
	//--------------------------------------------------------
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * A null argument leaves the current lock flag unchanged; this null-skip pattern repeats in
	 * every `Boolean` setter below.
	 */
	public void setLocked(Boolean locked) {
		if(locked == null) return;
			else this.isLocked = locked;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<ContentClassOption> getOptions() {
		return options;
	}

	/**
	 * Duplicate options are allowed, since the list is never checked for an existing equal entry.
	 */
	public void addOption(ContentClassOption newOption) {
		if(newOption == null) return;
		if(options==null) options = new ArrayList<ContentClassOption>();
		options.add(newOption);
	}

	public void setOptions(List<ContentClassOption> options) {
		// Stores the given list itself, null included; a later `addOption` then appends to that
		// caller's list.
		this.options = options;
	}

	/**
	 * Adds all elements in <i>collection</i> into the existing list
	 */
	public void addOptions(Collection<ContentClassOption> collection) {
		// An empty collection does not create the list, so `getOptions` stays null rather than
		// returning an empty list.
		if(collection==null || collection.isEmpty()) return;
		if(options==null) options = new ArrayList<ContentClassOption>();
		options.addAll(collection);
	}

	public Set<String> getDisabledOptionKeys() {
		return disabledOptionKeys;
	}

	/**
	 * A null key is skipped, and the set is created only when a real key arrives.
	 */
	public void addDisabledOptionKey(String key) {
		if(key == null) return;
		if(disabledOptionKeys == null) disabledOptionKeys = new TreeSet<String>();
		disabledOptionKeys.add(key);
	}

	public void addDisabledOptionKeys(Collection<String> collection) {
		if(collection==null || collection.isEmpty()) return;
		if(disabledOptionKeys == null) disabledOptionKeys = new TreeSet<String>();
		disabledOptionKeys.addAll(collection);
	}

	public boolean isAttribute() {
		return isAttribute;
	}

	/**
	 * Despite the indentation, the assignment runs whenever the argument is not null.
	 */
	public void setAttribute(Boolean attribute) {
		if (attribute == null) return;
			this.isAttribute = attribute;
	}

	public Integer getMin() {
		return min;
	}

	/**
	 * Unlike the flag setters, null is stored here and clears the bound.
	 */
	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public boolean getIncludeInBatch() {
		return includeInBatch;
	}

	public void setIncludeInBatch(Boolean includeInBatch) {
		if(includeInBatch == null) return;
			else this.includeInBatch = includeInBatch;
	}

	public boolean isAutofillable() {
		return isAutofillable;
	}

	public void setAutofillable(Boolean autofillable) {
		if(autofillable == null) return;
			else this.isAutofillable = autofillable;
	}

	public String getAutofillProvider() {
		return autofillProvider;
	}

	public void setAutofillProvider(String autofillProvider) {
		// The text "null" in any case becomes a real null, so "NULL" yields null while "nullable"
		// is kept as given.
		this.autofillProvider = "null".equalsIgnoreCase(autofillProvider)? null: autofillProvider;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	public void setDisplayPattern(String displayPattern) {
		this.displayPattern = displayPattern;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(Boolean required) {
		if(required == null) return;
			else this.isRequired = required;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		if(disabled == null) return;
			else this.disabled = disabled;
	}

	/**
	 * Derived from `disabled`; there is no separate enabled field to keep in sync.
	 */
	public boolean isEnabled() {
		return !isDisabled();
	}

	public boolean hideInUIOnly() {
		return hideInUIOnly;
	}

	public void setHideInUIOnly(Boolean hideInUIOnly) {
		if(hideInUIOnly == null) return;
			else this.hideInUIOnly = hideInUIOnly;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

}
