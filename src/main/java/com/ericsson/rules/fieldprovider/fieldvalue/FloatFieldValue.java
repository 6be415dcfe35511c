/*
 * Float field value for decimals; stores the given value, null included.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A decimal value.
 */
public class FloatFieldValue extends FieldValue<Float> {

    public FloatFieldValue(Float value) {
        super(value);
    }
}
