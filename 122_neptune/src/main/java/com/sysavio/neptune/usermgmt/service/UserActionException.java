package com.sysavio.neptune.usermgmt.service;

public class UserActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserActionException() {
        super();
    }

    public UserActionException(String message) {
        super(message);
    }

    public UserActionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserActionException(Throwable cause) {
        super(cause);
    }
}
