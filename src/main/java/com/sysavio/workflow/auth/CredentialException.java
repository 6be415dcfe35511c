package com.sysavio.workflow.auth;

/**
 * The credentials of a user could not be found.
 */
public class CredentialException extends Exception {

    private static final long serialVersionUID = 1L;

    public CredentialException(String message) {
        super(message);
    }

    public CredentialException(String message, Throwable cause) {
        super(message, cause);
    }
}
