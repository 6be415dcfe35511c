/*
 * Holds one permission row and its owning module; identity follows the database id, so permissions
 * loaded separately for the same row compare equal.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * A permission of a module (table CMS_PERMISSION); the role string is MODULENAME_PERMISSIONNAME.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String displayName;

    private Module module;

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

    public Module getModule() {
        return module;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * Equal only when both ids are set and match; an unsaved permission (id null) equals nothing
     * but itself, so two new permissions with the same name both stay in a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Permission)) {
            return false;
        }
        Permission other = (Permission) obj;
        return id != null && id.equals(other.id);
    }

    /**
     * Matches equals: the id's hash once set, else the identity hash. The id should stay fixed
     * while the permission sits in a hash set.
     */
    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

}
