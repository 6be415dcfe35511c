package com.sysavio.workflow.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A module of the authorization configuration with its permissions. An external module belongs to
 * another application and is not offered by this one.
 */
public class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final boolean external;
    private final Collection<Permission> permissions = new ArrayList<Permission>();

    public Module(String name, String displayName, boolean external) {
        this.name = name;
        this.displayName = displayName;
        this.external = external;
    }

    public String getName() {
        return name;
    }

    /** The name shown to users; the name when none is configured. */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public boolean isExternal() {
        return external;
    }

    public Collection<Permission> getPermissions() {
        return permissions;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Module && name.equals(((Module) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + permissions;
    }
}
