package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents simple (non-complex) metadata variable.
 *
 * @param <ValueDataType> Variable data type.
 */
public abstract class SimpleVariable<ValueDataType> extends Variable {

    /**
     * All flags default to false until a setter in this package or a subclass changes them.
     */
    private boolean isRequired;
    private boolean isFilePath;

    private boolean isKey;

    private boolean isSearchField;
    private boolean isExternalSearchField;

    /** In some cases, potential values for this variable are provided
     *  by a data provide (either internal or external). PMM provides
     *  a SearchFieldDataProvider interface. This field specifies the
     *  bean, which implements this interface and can provide data for
     *  this variable.
     */
    private String searchFieldDataProvider;

    /** In some cases, potential values for this variable are defined by
     *  a constant data collection within TTV configuration.
     */
    private Map<String, String> searchFieldConstants;

    private boolean attribute;

    private List<VariableOption<ValueDataType>> options;
    /**
     * Defaults to true, so a variable is free-form unless configuration marks it as an
     * enumeration.
     */
    private boolean anyValueAllowed = true;

    private boolean isJobParameter;
    private boolean isJobRuleParameter;
    private boolean isBatch;

    private boolean isAutoFillable;

    /** Class name of the IVariableOptionProvider that supplies the options, or null. */
    private String optionProvider;
    private String autoFillProvider;

    /**
     * This constant is null, so compare against it with == or a null check; calling equals on it
     * throws.
     */
    public static final String WRAPPED_FIELD_NAME = null; // For field wrappers there's no field name/element

    /**
     * Constructor.
     *
     * @param title Metadata associated with the given Title configuration.
     */
    public SimpleVariable(TitleConf title) {
        super(title);
    }

    /**
     * @return String representation of the metadata variable type.
     */
    public abstract String getDataType();

    /**
     * @return Is this required variable?
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Setters for the configuration-derived flags are package-private, while the job, batch and
     * auto-fill setters further down are public.
     */
    void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * @return Does this variable represent a file path reference?
     *         And thus shall be looked up?
     */
    public boolean isFilePath() {
        return isFilePath;
    }

    void setFilePath(boolean isFilePath) {
        this.isFilePath = isFilePath;
    }

    /**
     * @return Is this a TTV key attribute?
     */
    public boolean isKey() {
        return isKey;
    }

    void setKey(boolean isKey) {
        this.isKey = isKey;
    }

    /**
     * @return Can this variable be automatically opulated in the Title
     *         editor via searching asset which contains given string in the
     *         file name? 
     */
    public boolean isSearchField() {
        return isSearchField;
    }

    void setSearchField(boolean isSearchField) {
        this.isSearchField = isSearchField;
    }

    /**
     * @return Can this variable be automatically populated, not by searching
     *         PMM only but by searching asset files on disk?
     */
    public boolean isExternalSearchField() {
        return isExternalSearchField;
    }

    void setExternalSearchField(boolean isExternalSearchField) {
        this.isExternalSearchField = isExternalSearchField;
    }

    /**
     * @return Bean name implementing SearchFieldDataProvider interface,
     *         possible to cast into that interface.
     */
    public String getSearchFieldDataProvider() {
        return searchFieldDataProvider;
    }

    /**
     * Only the bean name is stored here; nothing in this class resolves it.
     */
    void setSearchFieldDataProvider(String searchFieldDataProvider) {
        this.searchFieldDataProvider = searchFieldDataProvider;
    }

    /**
     * @return Collection of possible values defined within TTV metadata configuration.
     */
    public Map<String, String> getSearchFieldValues() {
        // May return null until a map is set or the first value is added.
        return searchFieldConstants;
    }

    /**
     * Passing null is allowed; the next addSearchFieldValue call creates a fresh map.
     */
    void setSearchFieldValues(Map<String, String> searchFieldConstants) {
        this.searchFieldConstants = searchFieldConstants;
    }

    /**
     * Add a possible value to the searchFieldConstants collection.
     *
     * @param name Constant name.
     * @param value Constant value.
     */
    void addSearchFieldValue(String name, String value) {
        // Created lazily, so a variable without constants keeps a null map.
        if (searchFieldConstants == null) {
            searchFieldConstants = new HashMap<String, String>();
        }

        // Adding an existing name replaces its value. It is a HashMap, so insertion order is not
        // kept.
        searchFieldConstants.put(name, value);
    }

    /**
     * @return Is this an XML attribute variable?
     */
    public boolean isAttribute() {
        return attribute;
    }

    void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    /**
     * @return List of possible values for this variable (aka enumeration).
     *         Note that this method always returns non-null result.
     */
    public List<VariableOption<ValueDataType>> getOptions() {
        // Created on first access, so this getter never returns null. The returned list is the
        // stored field, so options added to it are kept.
        if (options == null) {
            options = new ArrayList<VariableOption<ValueDataType>>();
        }

        return options;
    }

    /**
     * @return Are any values allowed for this simple variable field
     *         or is this an example of enumeration, i.e. possible
     *         options has to be provided?
     */
    public boolean isAnyValueAllowed() {
        return anyValueAllowed;
    }

    void setAnyValueAllowed(boolean anyValueAllowed) {
        this.anyValueAllowed = anyValueAllowed;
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

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean isBatch) {
        this.isBatch = isBatch;
    }

    /**
     * @return If <code>true</code>, users should be offered possibility to automatically fill in this field's value.
     *         If <code>false</code>, that option should not be offered.
     */
    public boolean isAutoFillable() {
        return isAutoFillable;
    }

    public void setAutoFillable(boolean isAutoFillable) {
        this.isAutoFillable = isAutoFillable;
    }

    /**
     * @return Name of the Spring bean implementing values autogeneration.
     */
    public String getAutoFillProvider() {
        return autoFillProvider;
    }

    public void setAutoFillProvider(String autoFillProvider) {
        this.autoFillProvider = autoFillProvider;
    }

    public String getOptionProvider() {
        return optionProvider;
    }

    void setOptionProvider(String optionProvider) {
        this.optionProvider = optionProvider;
    }

    /**
     * @return true when the variable has listed options or an option provider.
     */
    public boolean hasOptions() {
        return !getOptions().isEmpty() || (optionProvider != null && optionProvider.length() > 0);
    }

    @Override
    public String toString() {
        // Only the data type and required flag are added to the base description; the other flags
        // do not appear.
        String desc = super.toString();
        String delimiter = " | ";
        String dataType = getDataType();
        desc +=  delimiter + "Data Type: " + dataType +
                 delimiter + "Is Required: " + isRequired;
        return desc;
    }
}
