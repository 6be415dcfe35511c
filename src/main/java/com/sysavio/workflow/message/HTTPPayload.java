package com.sysavio.workflow.message;

/**
 * The body of an HTTP reply.
 */
public class HTTPPayload extends StringPayload {

    private static final long serialVersionUID = 1L;

    public HTTPPayload(String content) {
        super(content);
    }
}
