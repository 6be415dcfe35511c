package com.sysavio.neptune.usermgmt.service;

/**
 * Thrown when a user does not pass the checks of a user validity service.
 */
public class UserValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserValidationException(String message) {
        super(message);
    }
}
