package com.sysavio.watchpoint.pmm.util;

/**
 * A data operation was refused or failed, e.g. deleting a partner that jobs or schedules still use.
 */
public class DataOperationException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataOperationException(String message) {
        super(message);
    }

    /**
     * @return the message key of the failure; the text itself where no key was given.
     */
    public String getErrorCode() {
        return getMessage();
    }
}
