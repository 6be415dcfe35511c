/*
 * Holds the settings that a single-valued configuration variable carries on top of Variable. These
 * are flags such as required, key, file path, search field and attribute, an optional search-field
 * data provider, name-to-value constants, and a list of typed options. Subclasses supply only
 * getDataType, which toString adds to the description. Most setters are package-private, so values
 * are filled in by code in this package; the two job-parameter setters are public.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple {@link Variable}s contain at most single scalar value.
 *
 * @param <ValueDataType> - the data type of the variable value. May be of any type, including simple (String, Integer)
 * and complex (extending TableFieldBase)
 */
public abstract class SimpleVariable<ValueDataType> extends Variable {
	
	private boolean isRequired;
	
	private boolean isFilePath;
	
	private boolean isKey;
	
	private boolean isSearchField;

	private boolean isExternalSearchField;

	private String searchFieldDataProvider;
	
	/**
	 * Exposed through getSearchFieldValues and setSearchFieldValues; stays null until one of those
	 * setters or addSearchFieldValue fills it.
	 */
	private Map<String, String> searchFieldConstants;
	
	private boolean attribute;
	
	private List<VariableOption<ValueDataType>> options;
	
	/**
	 * Starts true; only setAnyValueAllowed changes it.
	 */
	private boolean anyValueAllowed = true;
		
	private boolean isJobParameter;
	private boolean isJobRuleParameter;
	
	public SimpleVariable(TitleConf title) {
		super(title);		
	}	
	
	public abstract String getDataType();

	public boolean isRequired() {
		return isRequired;
	}

	void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isFilePath() {
		return isFilePath;
	}
	
	void setFilePath(boolean isFilePath) {
		this.isFilePath = isFilePath;
	}
	
	public boolean isKey() {
		return isKey;
	}

	void setKey(boolean isKey) {
		this.isKey = isKey;
	}
	
	public boolean isSearchField() {
		return isSearchField;
	}

	void setSearchField(boolean isSearchField) {
		this.isSearchField = isSearchField;
	}
	
	public boolean isExternalSearchField() {
		return isExternalSearchField;
	}
	
	void setExternalSearchField(boolean isExternalSearchField) {
		this.isExternalSearchField = isExternalSearchField;
	}
	
	public String getSearchFieldDataProvider() {
		return searchFieldDataProvider;
	}
	
	void setSearchFieldDataProvider(String searchFieldDataProvider) {
		this.searchFieldDataProvider = searchFieldDataProvider;
	}

	/**
	 * Returns the stored map itself, or null if nothing has been set or added, so callers must
	 * check for null.
	 */
	public Map<String, String> getSearchFieldValues() {
		return searchFieldConstants;
	}

	void setSearchFieldValues(Map<String, String> constants) {
		this.searchFieldConstants = constants;
	}	
	
	/**
	 * Creates the map lazily on first use; putting a name that is already present replaces its
	 * earlier value.
	 */
	void addSearchFieldValue(String name, String value) {
		if(searchFieldConstants == null) {
			searchFieldConstants = new HashMap<String, String>();
		}
		
		searchFieldConstants.put(name, value);
	}
	
	public boolean isAttribute() {
		return attribute;
	}

	void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	/**
	 * Creates an empty list on the first call and returns that same list every time, so options
	 * are added by changing the returned list.
	 */
	public List<VariableOption<ValueDataType>> getOptions() {
		if(options == null) {
			options = new ArrayList<VariableOption<ValueDataType>>();
		}
		
		return options;
	}	
	
	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	void setAnyValueAllowed(boolean anyValueAllowed) {
		this.anyValueAllowed = anyValueAllowed;
	}	
	
	@Override
	public String toString() {
		String desc = super.toString();
		String delimiter = " | ";
		String dataType = this.getDataType();
		// For example, a required StringVariable gives the Variable text followed by " | Data
		// Type: string | Is Required: true".
		desc += delimiter + "Data Type: " + dataType + delimiter +"Is Required: " + isRequired;
		return desc;
	}

	public boolean isJobParameter() {
		return isJobParameter;
	}

	public void setJobParameter(boolean isJobParameter) {
		this.isJobParameter = isJobParameter;
	}

	public boolean isJobRuleParameter() {
		return isJobRuleParameter;
	}

	public void setJobRuleParameter(boolean isJobRuleParameter) {
		this.isJobRuleParameter = isJobRuleParameter;
	}	
}
