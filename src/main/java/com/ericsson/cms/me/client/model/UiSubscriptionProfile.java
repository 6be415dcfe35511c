package com.ericsson.cms.me.client.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A metadata enhancement subscription profile, as the ME service exchanges it with the console:
 * its name, the plug-in it uses, whether its conflicts must be resolved, and the fields it
 * enhances.
 */
public class UiSubscriptionProfile implements IsSerializable {

    private Long id;
    private String name;
    private String pluginName;
    private boolean forceConflictResolution;
    private List<UiEnhancedField> enhancedFields = new ArrayList<UiEnhancedField>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public boolean isForceConflictResolution() {
        return forceConflictResolution;
    }

    public void setForceConflictResolution(boolean forceConflictResolution) {
        this.forceConflictResolution = forceConflictResolution;
    }

    public List<UiEnhancedField> getEnhancedFields() {
        return enhancedFields;
    }

    public void setEnhancedFields(List<UiEnhancedField> enhancedFields) {
        this.enhancedFields = enhancedFields;
    }
}
