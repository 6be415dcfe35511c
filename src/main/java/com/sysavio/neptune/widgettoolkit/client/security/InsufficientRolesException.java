package com.sysavio.neptune.widgettoolkit.client.security;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Thrown by a service when the signed-in user lacks the role that the call needs.
 */
public class InsufficientRolesException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    public InsufficientRolesException() {
        super("The user does not have the roles required to perform this action.");
    }

    public InsufficientRolesException(String message) {
        super(message);
    }
}
