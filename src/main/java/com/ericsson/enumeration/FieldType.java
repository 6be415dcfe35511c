package com.ericsson.enumeration;

/**
 * Data type of a user-defined (custom) field.
 */
public enum FieldType {
    Alphanumeric,
    Currency,
    Date,
    Frequency,
    Number,
    Percentage,
    Text
}
