package com.sysavio.neptune.widgettoolkit.client.application;

/**
 * The checked exception that the GWT RPC services of every component throw to the console. It is
 * serializable, so the server's message reaches the client's error display.
 */
public class NeptuneException extends Exception {

    private static final long serialVersionUID = 1L;

    public NeptuneException() {
        super();
    }

    public NeptuneException(String message) {
        super(message);
    }

    public NeptuneException(String message, Throwable cause) {
        super(message, cause);
    }

    public NeptuneException(Throwable cause) {
        super(cause);
    }
}
