package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * Defines a simple field.
 */
public abstract class UISimpleFieldDefinition extends UIFieldDefinition {

    /**
     * True if this is an xml field attribute, false otherwise.
     */
    private boolean attribute;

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
    public abstract List<? extends UIValueOption> getSuggestedValues();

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

}
