package com.sysavio.workflow.message;

/**
 * A message received as the reply of an HTTP call.
 */
public class HTTPMessage extends MessageImpl {

    private static final long serialVersionUID = 1L;

    public HTTPMessage(HTTPPayload payload) {
        super(payload);
    }
}
