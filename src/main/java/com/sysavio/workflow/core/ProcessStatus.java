package com.sysavio.workflow.core;

/**
 * Status of a process token; the order is the stored order (CREATED is 0, ARCHIVED is 9).
 */
public enum ProcessStatus {
    CREATED, RUNNING, ERROR, PAUSED, QUEUED, CANCELLED, COMPLETED, BUSY, BRANCHED, ARCHIVED
}
