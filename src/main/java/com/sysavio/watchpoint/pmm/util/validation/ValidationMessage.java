package com.sysavio.watchpoint.pmm.util.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A validation failure: its code (a message key) and the values for the key's placeholders.
 */
public class ValidationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final List<String> properties = new ArrayList<String>();

    public ValidationMessage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public List<String> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return code + properties;
    }
}
