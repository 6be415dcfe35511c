/*
 * Boolean field value; stores the given value, null included.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A true/false value.
 */
public class BooleanFieldValue extends FieldValue<Boolean> {

    public BooleanFieldValue(Boolean value) {
        super(value);
    }
}
