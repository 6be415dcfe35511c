package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a simple field.
 */
public abstract class UISimpleFieldDefinition extends UIFieldDefinition {

    /**
     * Name of the simple field that holds the value of a complex field: a wrapper has no element
     * of its own, so no name (the same as the specification's SimpleVariable.WRAPPED_FIELD_NAME).
     */
    public static final String WRAPPED_FIELD_NAME = null;

    /**
     * True if this is an xml field attribute, false otherwise.
     */
    private boolean attribute;

    /**
     * Suggested values for this field; a live list that starts empty.
     */
    private List<UIValueOption> suggestedValues = new ArrayList<UIValueOption>();

    private boolean batch;

    /** The value a new field starts with. */
    private String defaultValue;

    /** True if the field is kept but not shown in the console. */
    private boolean hideInUI;

    /** True if the field may not be edited. */
    private boolean locked;

    /** True if the value may be filled in automatically. */
    private boolean autoFillable;

    /** True if a value is required, except in drafts. */
    private boolean required;

    /**
     * True if any value can be specified for this field, false otherwise.
     */
    private boolean anyValueAllowed = true;

    /**
     * @return the data type of this field
     */
    public abstract UIFieldDataType getDatatype();

    /**
     * @return true if this is an xml field attribute, false otherwise.
     */
    public boolean isAttribute() {
        // Defaults to false until setAttribute(true) is called.
        return attribute;
    }

    public void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    /**
     * Get the suggested values for this field if any.
     *
     * @return list of suggested values
     */
    public List<UIValueOption> getSuggestedValues() {
        return suggestedValues;
    }

    public void setSuggestedValues(List<UIValueOption> suggestedValues) {
        this.suggestedValues = suggestedValues;
    }

    /**
     * True if this field is edited in batch edits, false otherwise.
     */
    @Override
    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    /**
     * @return True if any value can be specified for this field, false otherwise.
     */
    public boolean isAnyValueAllowed() {

        // Defaults to true, so a field stays open to any value until setAnyValueAllowed(false) is
        // called.
        return anyValueAllowed;
    }

    public void setAnyValueAllowed(boolean anyValueAllowed) {
        this.anyValueAllowed = anyValueAllowed;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isHideInUI() {
        return hideInUI;
    }

    public void setHideInUI(boolean hideInUI) {
        this.hideInUI = hideInUI;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isAutoFillable() {
        return autoFillable;
    }

    public void setAutoFillable(boolean autoFillable) {
        this.autoFillable = autoFillable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
