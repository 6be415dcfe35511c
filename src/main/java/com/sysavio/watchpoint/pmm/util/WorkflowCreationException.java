package com.sysavio.watchpoint.pmm.util;

/**
 * A message that creates or drives a work order could not be delivered to the workflow engine.
 */
public class WorkflowCreationException extends Exception {
    private static final long serialVersionUID = 1L;

    public WorkflowCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
