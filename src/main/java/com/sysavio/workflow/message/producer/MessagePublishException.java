package com.sysavio.workflow.message.producer;

/**
 * A message could not be published to the queue.
 */
public class MessagePublishException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessagePublishException(String message) {
        super(message);
    }

    public MessagePublishException(String message, Throwable cause) {
        super(message, cause);
    }
}
