/*
 * Long field value for whole numbers; stores the given value, null included.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A whole-number value.
 */
public class LongFieldValue extends FieldValue<Long> {

    public LongFieldValue(Long value) {
        super(value);
    }
}
