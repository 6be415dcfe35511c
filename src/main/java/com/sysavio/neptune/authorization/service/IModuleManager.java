package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.realm.persist.Module;

import java.util.List;

/**
 * Reads the permission modules that the module providers declared.
 */
public interface IModuleManager {

    List<Module> getModules();

    /**
     * @return the module of that name, or null
     */
    Module getModule(String moduleName);
}
