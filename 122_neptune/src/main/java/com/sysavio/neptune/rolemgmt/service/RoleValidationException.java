package com.sysavio.neptune.rolemgmt.service;

public class RoleValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RoleValidationException() {
        super();
    }

    public RoleValidationException(String message) {
        super(message);
    }

    public RoleValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleValidationException(Throwable cause) {
        super(cause);
    }
}
