package com.sysavio.workflow.driver.task;

/**
 * A user may not be given, or may not give, the tasks asked for.
 */
public class TaskAssignmentValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TaskAssignmentValidationException(String message) {
        super(message);
    }

    public TaskAssignmentValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
