/*
 * Holds one permission's id, name and display name as a plain mutable bean, the element type of a
 * Module's permission list; values are stored unchecked and may be null.
 */
package com.ericsson.neptune.rest.json;

/**
 * A permission of a module in JSON.
 */
public class Permission {

    private Long id;

    private String name;

    private String displayName;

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

}
