package com.sysavio.workflow.driver.event;

/**
 * What happened to a process.
 */
public enum WorkflowProcessEventType {
    STARTED, STOPPED, RESUMED, COMPLETED, FAILED, CANCELLED, DELETED
}
