package com.sysavio.watchpoint.pmm.entities;

/**
 * An entity that owns a context (properties, schedules, jobs): a partner or a service.
 */
public interface IContainer {
    String getContainerName();

    long getContainerContextId();

    long getContainerId();

    String getContainerLookupKey();

    ContainerType getContainerType();
}
