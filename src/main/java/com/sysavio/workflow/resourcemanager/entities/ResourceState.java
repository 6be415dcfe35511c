package com.sysavio.workflow.resourcemanager.entities;

/**
 * Whether a resource can take work.
 */
public enum ResourceState {
    ONLINE, BUSY, OFFLINE
}
