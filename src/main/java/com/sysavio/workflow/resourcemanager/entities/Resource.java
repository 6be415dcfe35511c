package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;

/**
 * A resource of the workflow engine: a machine, or a person known by user name, in a state.
 */
public class Resource implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String userName;
    private ResourceState state = ResourceState.ONLINE;

    public Resource(long id, String name, String userName) {
        this.id = id;
        this.name = name;
        this.userName = userName;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** User name of the person the resource stands for; null for machines. */
    public String getUserName() {
        return userName;
    }

    public ResourceState getState() {
        return state;
    }

    public void setState(ResourceState state) {
        this.state = state;
    }
}
