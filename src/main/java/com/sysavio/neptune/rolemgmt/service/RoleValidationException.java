package com.sysavio.neptune.rolemgmt.service;

/**
 * Thrown when a role does not pass the checks of a role validity service.
 */
public class RoleValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RoleValidationException(String message) {
        super(message);
    }
}
