package com.mediakind.neptune.common.http.exception;

/**
 * Thrown when an HTTP request cannot be sent, or its reply is an error or cannot be read.
 */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
