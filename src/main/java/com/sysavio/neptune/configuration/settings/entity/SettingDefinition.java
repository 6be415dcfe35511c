package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The definition of one setting of a setting group: its name, its display name in each
 * language and its default value.
 */
public class SettingDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<LocalizedString> displayName = new ArrayList<LocalizedString>();
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LocalizedString> getDisplayName() {
        return displayName;
    }

    public void setDisplayName(List<LocalizedString> displayName) {
        this.displayName = displayName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
