package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Who made a change to a title: the component, the entity within it, and the id (usually the
 * user name) of the source.
 */
public class TitleActionSource implements ITitleActionSource, Serializable {
    private static final long serialVersionUID = 1L;

    private final String componentName;
    private final String entityName;
    private final String id;

    public TitleActionSource(String componentName, String entityName, String id) {
        this.componentName = componentName;
        this.entityName = entityName;
        this.id = id;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public String toString() {
        return componentName + "/" + entityName + "/" + id;
    }
}
