package com.sysavio.watchpoint.pmm.core;

/**
 * A failure of a PMM core operation (content arrival, title mapping, planners).
 */
public class PMMException extends Exception {
    private static final long serialVersionUID = 1L;

    public PMMException(String message) {
        super(message);
    }

    public PMMException(String message, Throwable cause) {
        super(message, cause);
    }
}
