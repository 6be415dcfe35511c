package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A permission module with its name, display name and the permissions added to it.
 */
public class BasicModule implements IModule, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final List<IPermission> permissions;

    public BasicModule(String name, String displayName) {
        this(name, displayName, new ArrayList<IPermission>());
    }

    public BasicModule(String name, String displayName, List<IPermission> permissions) {
        this.name = name;
        this.displayName = displayName;
        this.permissions = permissions == null ? new ArrayList<IPermission>() : permissions;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the permissions of the module; callers add to this list
     */
    @Override
    public List<IPermission> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return name;
    }
}
