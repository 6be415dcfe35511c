package com.sysavio.workflow.api;

import java.io.IOException;

/**
 * The workflow server answered a request with an error status.
 */
public class APIException extends IOException {

    private static final long serialVersionUID = 1L;
    private final int statusCode;

    public APIException(int statusCode, String message) {
        super("HTTP " + statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    /** The HTTP status of the answer, such as 404 when nothing matched. */
    public int getStatusCode() {
        return statusCode;
    }
}
