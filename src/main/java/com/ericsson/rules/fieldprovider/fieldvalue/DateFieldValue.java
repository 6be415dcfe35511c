/*
 * Date field value; keeps the given Date object itself, null included.
 */
package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A date value.
 */
public class DateFieldValue extends FieldValue<java.util.Date> {

    public DateFieldValue(java.util.Date value) {
        super(value);
    }
}
