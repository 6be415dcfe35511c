package com.sysavio.workflow.core;

import java.io.Serializable;

/**
 * A variable of a process as a search returns it.
 */
public class WFVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Object value;

    public WFVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
