/*
 * Describes one template variable whose values never change after construction: there are no
 * setters, so the fields come from the four-argument constructor or from GWT RPC deserialization.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A start variable of a workflow template, as the schedule editor maps it.
 */
public class UITemplateVariable implements IsSerializable {

    private String name;
    private String displayName;
    private boolean required;
    private boolean autoMapped;

    /**
     * GWT RPC needs this no-argument constructor to create instances when deserializing.
     */
    public UITemplateVariable() {
    }

    public UITemplateVariable(String name, String displayName, boolean required, boolean autoMapped) {
        this.name = name;
        this.displayName = displayName;
        this.required = required;
        this.autoMapped = autoMapped;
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

    public boolean isAutoMapped() {
        return autoMapped;
    }
}
