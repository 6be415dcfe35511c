package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;

import java.util.Collection;

/**
 * Declares the permission modules of a part of the application. Providers are found with
 * java.util.ServiceLoader (META-INF/services/com.sysavio.neptune.authorization.service.IModuleProvider).
 */
public interface IModuleProvider {

    Collection<IModule> getModules();
}
