package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;

import java.util.List;

/**
 * Reads the components of the console.
 */
public interface IComponentManager {

    List<Component> getComponents();
}
