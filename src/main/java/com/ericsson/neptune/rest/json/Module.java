/*
 * Holds one permission module and the permissions under it as a plain mutable bean, read and
 * written through its getters and setters. No setter checks or copies its value, so any field,
 * including the list, may be null.
 */
package com.ericsson.neptune.rest.json;

import java.util.List;

/**
 * A permission module in JSON, with its permissions.
 */
public class Module {

    /**
     * A Long, so it stays null until it is set.
     */
    private Long id;

    private String name;

    private String displayName;

    private String displayKey;

    private Long componentId;

    private String providerClassName;

    /**
     * The list passed to setPermissions is stored as is, so later changes to that list show
     * through getPermissions.
     */
    private List<Permission> permissions;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayKey() {
        return displayKey;
    }

    public void setDisplayKey(String displayKey) {
        this.displayKey = displayKey;
    }

    public Long getComponentId() {
        return componentId;
    }

    public void setComponentId(Long componentId) {
        this.componentId = componentId;
    }

    public String getProviderClassName() {
        return providerClassName;
    }

    public void setProviderClassName(String providerClassName) {
        this.providerClassName = providerClassName;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

}
