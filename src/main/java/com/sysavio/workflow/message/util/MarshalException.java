package com.sysavio.workflow.message.util;

/**
 * A workflow message could not be turned into its XML form, or back.
 */
public class MarshalException extends Exception {

    private static final long serialVersionUID = 1L;

    public MarshalException(String message) {
        super(message);
    }

    public MarshalException(String message, Throwable cause) {
        super(message, cause);
    }
}
