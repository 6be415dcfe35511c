package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;

/**
 * A permission with its name, display name and the name of its module.
 */
public class BasicPermission implements IPermission, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final String moduleName;

    public BasicPermission(String name, String displayName, String moduleName) {
        this.name = name;
        this.displayName = displayName;
        this.moduleName = moduleName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * @return the role string of the permission, MODULENAME_PERMISSIONNAME
     */
    @Override
    public String toString() {
        return moduleName + "_" + name;
    }
}
