/*
 * Client-side checked exception that keeps its messages twice: joined by newlines as the exception
 * message, and as a copied list. The no-argument constructor leaves the list empty and the message
 * null.
 */
package com.sysavio.neptune.widgettoolkit.client.application;

import java.util.ArrayList;
import java.util.List;

/**
 * A NeptuneException that carries the validation messages of a rejected save, one a line.
 */
public class ValidationException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    /**
     * Set here so getValidationMessages never returns null, even after the no-argument constructor
     * or a null list.
     */
    private List<String> validationMessages = new ArrayList<String>();

    public ValidationException() {
        super();
    }

    public ValidationException(List<String> validationMessages) {
        super(join(validationMessages));
        if (validationMessages != null) {
            this.validationMessages = new ArrayList<String>(validationMessages);
        }
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }

    private static String join(List<String> messages) {
        StringBuilder sb = new StringBuilder();
        // A null list joins to "", not null.
        if (messages != null) {
            for (String message : messages) {
                // The separator goes only between entries: [a, b] gives "a\nb".
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(message);
            }
        }
        return sb.toString();
    }
}
