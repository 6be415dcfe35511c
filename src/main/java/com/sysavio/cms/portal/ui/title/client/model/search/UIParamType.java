package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Certain Search Operators require certain types of parameters when processing the operator.
 * This enum corresponds to the UI parameter type necessary for the operator.
 */
public enum UIParamType implements IsSerializable {
    /**
     * Related Operators:
     * BaseOperator.EQUAL, LESSTHAN, LESSTHANEQUAL, GREATERTHAN, GREATERTHANEQUAL
     */
    VALUE("value"), //Single input for the comparison value
    /**
     * Related Operators:
     * BaseOperator.IN
     */
    LIST("list"), //Multiple comparison values
    /**
     * Related Operators:
     * BaseOperator.BETWEEN
     */
    RANGE("range"), //Two inputs for the comparison values
    /**
     * Related Operators:
     * BaseOperator.EVALCHILDFIELDS
     */
    COMPLEX("complex"), //No UI params
    /**
     * Related Operators:
     * BaseOperator.ISEMPTY, EQUALTOTODAY
     * This indicates that no right hand side is required to evaluate the operator.
     */
    NONE("none"); //No UI params

    /**
     * Lower-case wire name, such as "value". It differs from name(), so valueOf(toString()) fails.
     */
    private String key;

    UIParamType(String k) {
        key = k;
    }

    /**
     * Returns the lower-case key, not the constant name.
     */
    public String toString() {
        return key;
    }
}
