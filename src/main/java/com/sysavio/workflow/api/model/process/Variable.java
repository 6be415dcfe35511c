/*
 * Holds one start variable of a Template, read by Jackson through the setters with unknown keys
 * skipped.
 */
package com.sysavio.workflow.api.model.process;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A start variable of a template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Variable {

    private String name;
    private String displayname;
    /**
     * Because it is a primitive, the variable counts as not required when the key is missing or
     * null.
     */
    private boolean required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
