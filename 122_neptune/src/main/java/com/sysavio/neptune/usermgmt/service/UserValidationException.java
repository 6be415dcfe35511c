package com.sysavio.neptune.usermgmt.service;

public class UserValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserValidationException() {
        super();
    }

    public UserValidationException(String message) {
        super(message);
    }

    public UserValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserValidationException(Throwable cause) {
        super(cause);
    }
}
