/*
 * Plain serializable holder for one console component row; modules point to it through their
 * componentId, which matches this id.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A component of the console (table CMS_COMPONENT) that owns modules.
 */
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until the row has been stored; equals is not overridden, so two objects for the same
     * row are different objects.
     */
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
