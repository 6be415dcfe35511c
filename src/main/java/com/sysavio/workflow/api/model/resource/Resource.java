/*
 * Holds one resource from a ResourceListResponse, which Jackson fills through its setters,
 * skipping unknown keys. Each resource carries ResourceGroup entries nested in the same JSON.
 * State, adminState and resourceType stay the server's text.
 */
package com.sysavio.workflow.api.model.resource;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A resource (machine or human) of the workflow server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resource {

    private String id;
    private String name;
    private String state;
    private String adminState;
    private String resourceType;
    /**
     * Because it is a primitive, it reads as 0 when the server leaves it out, which looks the same
     * as no active processes.
     */
    private int userCount;
    /**
     * Starts empty, so a resource whose JSON has no groups gives an empty list rather than null.
     */
    private List<ResourceGroup> groups = new ArrayList<ResourceGroup>();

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAdminState() {
        return adminState;
    }

    public void setAdminState(String adminState) {
        this.adminState = adminState;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * @return how many of the workflow server's active processes use the resource now
     */
    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<ResourceGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ResourceGroup> groups) {
        this.groups = groups;
    }
}
