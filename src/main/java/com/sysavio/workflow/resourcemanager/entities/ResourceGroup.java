/*
 * Groups named resources of one type together with the queue of tasks that wait for them. Name and
 * type are fixed at construction, while the resource collection and the queue start empty and are
 * changed through their getters.
 */
package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Resources of one type that share a queue of tasks.
 */
public class ResourceGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ResourceType resourceType;
    private final Collection<Resource> resources = new ArrayList<Resource>();
    private final ResourceGroupQueue queue = new ResourceGroupQueue();

    public ResourceGroup(String name, ResourceType resourceType) {
        this.name = name;
        this.resourceType = resourceType;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * Returns the live collection, so callers add and remove members through it.
     */
    public Collection<Resource> getResources() {
        return resources;
    }

    public ResourceGroupQueue getQueue() {
        return queue;
    }
}
