package com.ericsson.cms.devices.webservices.utils;

/**
 * A request message that a handler cannot carry out; its text goes back in the nack's
 * error-message.
 */
public class MessageRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessageRuntimeException(String message) {
        super(message);
    }

    public MessageRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
