package com.ericsson.cms.neptune.rabbitmq.sender.support;

public class ConfirmTimeoutException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfirmTimeoutException() {
        super();
    }

    public ConfirmTimeoutException(String message) {
        super(message);
    }

    public ConfirmTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfirmTimeoutException(Throwable cause) {
        super(cause);
    }
}
