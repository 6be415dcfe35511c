package com.ericsson.extended_interface.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The values of one licence, by field identifier, as the rules read them.
 */
public class RulesLicenseWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Collection<Object>> fieldValues;

    public RulesLicenseWrapper(Map<String, Collection<Object>> fieldValues) {
        this.fieldValues = fieldValues;
    }

    /**
     * @return the values of the field; empty when the licence has none or the field is unknown
     */
    public Collection<Object> getFieldValue(String fieldIdentifier) {
        Collection<Object> values = fieldValues.get(fieldIdentifier);
        return values == null ? new ArrayList<Object>(0) : values;
    }
}
