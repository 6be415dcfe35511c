package com.ericsson.cms.neptune.rabbitmq.sender.support;

/**
 * Thrown when the broker does not confirm a published message in time.
 */
public class ConfirmTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfirmTimeoutException(Throwable cause) {
        super(cause);
    }
}
