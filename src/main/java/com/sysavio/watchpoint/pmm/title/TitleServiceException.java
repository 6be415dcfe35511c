package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;

/**
 * A title business operation failed; may carry the validation message (code and properties) that
 * tells why.
 */
public class TitleServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private ValidationMessage validationMessage;

    public TitleServiceException(String message) {
        super(message);
    }

    public TitleServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TitleServiceException(ValidationMessage validationMessage, String message) {
        super(message);
        this.validationMessage = validationMessage;
    }

    public ValidationMessage getValidationMessage() {
        return validationMessage;
    }
}
