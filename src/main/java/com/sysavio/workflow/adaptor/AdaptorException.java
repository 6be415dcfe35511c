package com.sysavio.workflow.adaptor;

/**
 * An adaptor failed to handle a workflow message.
 */
public class AdaptorException extends Exception {

    private static final long serialVersionUID = 1L;

    public AdaptorException(String message) {
        super(message);
    }

    public AdaptorException(String message, Throwable cause) {
        super(message, cause);
    }
}
