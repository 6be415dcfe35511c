package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A time of day, as text hh:mm:ss.
 */
public class TimeFieldValue extends FieldValue<String> {

    public TimeFieldValue(String value) {
        super(value);
    }
}
