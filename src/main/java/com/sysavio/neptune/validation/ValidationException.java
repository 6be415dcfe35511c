/*
 * Checked exception that keeps its own copy of the fault messages. The one-argument constructor
 * joins them with "; ", so [a, b] gives the message "a; b".
 */
package com.sysavio.neptune.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when input does not pass validation; it carries one message per fault.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<String> messages;

    public ValidationException(List<String> messages) {
        // A null or empty list falls back to a fixed text.
        this(messages == null || messages.isEmpty() ? "Validation failed" : String.join("; ", messages), messages);
    }

    public ValidationException(String message, List<String> messages) {
        super(message);
        this.messages = messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
    }

    public List<String> getMessages() {
        return messages;
    }
}
