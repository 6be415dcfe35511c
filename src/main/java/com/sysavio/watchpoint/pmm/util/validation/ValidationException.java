/*
 * Unchecked exception whose message is the list's text, one code[properties] entry per message,
 * and whose getter returns the very list it was given.
 */
package com.sysavio.watchpoint.pmm.util.validation;

import java.util.List;

/**
 * Input was refused; carries the validation messages that tell why.
 */
public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final List<ValidationMessage> validationMessages;

    public ValidationException(List<ValidationMessage> validationMessages) {
        // String.valueOf turns a null list into the message "null" instead of failing.
        super(String.valueOf(validationMessages));
        this.validationMessages = validationMessages;
    }

    public List<ValidationMessage> getValidationMessages() {
        return validationMessages;
    }
}
