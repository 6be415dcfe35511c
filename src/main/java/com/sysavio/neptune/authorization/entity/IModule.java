package com.sysavio.neptune.authorization.entity;

import java.util.List;

/**
 * A permission module as a module provider declares it.
 */
public interface IModule {

    String getName();

    String getDisplayName();

    List<IPermission> getPermissions();
}
