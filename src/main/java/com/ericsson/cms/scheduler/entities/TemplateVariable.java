package com.ericsson.cms.scheduler.entities;

import java.io.Serializable;

/**
 * A start variable of a workflow template that a work-order schedule maps a value to.
 */
public class TemplateVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final boolean required;
    private boolean autoMapped;

    public TemplateVariable(String name, String displayName, boolean required) {
        this.name = name;
        this.displayName = displayName;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isRequired() {
        return required;
    }

    /** Whether the scheduler fills the variable itself (the titleId of title schedules). */
    public boolean isAutoMapped() {
        return autoMapped;
    }

    public void setAutoMapped(boolean autoMapped) {
        this.autoMapped = autoMapped;
    }
}
