package com.sysavio.watchpoint.pmm.title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An action on a title failed. The error code (e.g. TPS-003 for a deleted title) is the key of the
 * message in the error bundle, and the parameters fill its placeholders in order.
 */
public class TitleActionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final List<String> parameters;

    public TitleActionException(String errorCode, String message, String... parameters) {
        super(message);
        this.errorCode = errorCode;
        this.parameters = new ArrayList<String>(Arrays.asList(parameters));
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
