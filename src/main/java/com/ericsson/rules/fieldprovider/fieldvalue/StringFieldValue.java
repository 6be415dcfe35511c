/*
 * String field value for text; stores the given value, null included.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A text value.
 */
public class StringFieldValue extends FieldValue<String> {

    public StringFieldValue(String value) {
        super(value);
    }
}
