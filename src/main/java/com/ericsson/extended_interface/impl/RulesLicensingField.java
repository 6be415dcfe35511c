/*
 * Holds one licence field that the rules can use: its identifier, data type, display name and the
 * allowed values, all fixed when it is built.
 */
package com.ericsson.extended_interface.impl;

import com.ericsson.extended_interface.IRulesLicensingField;

import java.io.Serializable;
import java.util.List;

/**
 * A licence field offered to the rules.
 */
public class RulesLicensingField implements IRulesLicensingField, Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldIdentifier;
    private final DataType fieldDataType;
    private final String displayName;
    /**
     * Null when the field has no fixed choices; RulesLicensingProvider passes null for free text
     * and dates, and for option lists that come out empty.
     */
    private final List<RulesLicensingFieldOption<?>> options;

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to that
     * list show through getOptions.
     */
    public RulesLicensingField(String fieldIdentifier, DataType fieldDataType, String displayName,
            List<RulesLicensingFieldOption<?>> options) {
        this.fieldIdentifier = fieldIdentifier;
        this.fieldDataType = fieldDataType;
        this.displayName = displayName;
        this.options = options;
    }

    @Override
    public String getFieldIdentifier() {
        return fieldIdentifier;
    }

    @Override
    public DataType getFieldDataType() {
        return fieldDataType;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public List<RulesLicensingFieldOption<?>> getOptions() {
        return options;
    }
}
