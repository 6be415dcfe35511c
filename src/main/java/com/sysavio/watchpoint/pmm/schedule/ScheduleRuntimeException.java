package com.sysavio.watchpoint.pmm.schedule;

/**
 * A schedule operation got invalid input or failed.
 */
public class ScheduleRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ScheduleRuntimeException(String message) {
        super(message);
    }

    public ScheduleRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
