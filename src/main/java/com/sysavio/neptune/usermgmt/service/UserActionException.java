package com.sysavio.neptune.usermgmt.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by a user action callback to refuse an action on a user. It carries a message key and
 * the parameters of the message.
 */
public class UserActionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final List<String> parameters = new ArrayList<String>();

    public UserActionException(String key, String message) {
        super(message);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the parameters of the message; callers add to this list
     */
    public List<String> getParameters() {
        return parameters;
    }
}
