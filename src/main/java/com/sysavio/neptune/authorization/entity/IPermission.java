package com.sysavio.neptune.authorization.entity;

/**
 * A permission of a module as a module provider declares it.
 */
public interface IPermission {

    String getName();

    String getDisplayName();

    String getModuleName();
}
