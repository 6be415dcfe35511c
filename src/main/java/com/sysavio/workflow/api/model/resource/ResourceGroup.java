/*
 * Holds one resource group, which Jackson reads through its setters with unknown keys skipped,
 * either alone in a ResourceGroupListResponse or nested in a Resource.
 */
package com.sysavio.workflow.api.model.resource;


import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A group of resources with its queue of waiting tasks.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceGroup {

    private String id;
    private String name;
    /**
     * Reads as 0 when the key is missing.
     */
    private int queueSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }
}
