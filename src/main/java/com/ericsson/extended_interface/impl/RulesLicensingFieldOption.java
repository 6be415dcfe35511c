package com.ericsson.extended_interface.impl;

import java.io.Serializable;

/**
 * One allowed value of a licence field with the name it is shown by.
 *
 * @param <T> type of the value
 */
public class RulesLicensingFieldOption<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String displayName;
    private final T value;

    public RulesLicensingFieldOption(String displayName, T value) {
        this.displayName = displayName;
        this.value = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public T getValue() {
        return value;
    }
}
