package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;

/**
 * A kind of resource; its system id tells machines and people apart.
 */
public class ResourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String systemId;

    public ResourceType(String name, String systemId) {
        this.name = name;
        this.systemId = systemId;
    }

    public String getName() {
        return name;
    }

    public String getSystemId() {
        return systemId;
    }
}
