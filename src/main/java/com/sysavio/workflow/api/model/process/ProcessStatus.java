package com.sysavio.workflow.api.model.process;

/**
 * Status of a process of the workflow server.
 */
public enum ProcessStatus {
    CREATED, RUNNING, ERROR, PAUSED, QUEUED, CANCELLED, COMPLETED, BUSY, BRANCHED, ARCHIVED
}
