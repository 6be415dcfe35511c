package com.ericsson.rules.fieldprovider.fieldvalue;

/**
 * A typed value of a field that a provider (e.g. metadata enhancement) gives to the rules engine;
 * the subclass tells the data type.
 *
 * @param <T> the Java type of the value
 */
public abstract class FieldValue<T> {

    private final T value;

    protected FieldValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
