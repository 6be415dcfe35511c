package com.sysavio.workflow.auth;

import java.io.Serializable;

/**
 * A permission of a module, as the authorization configuration names it.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;

    public Permission(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    /** The name shown to users; the name when none is configured. */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Permission && name.equals(((Permission) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
