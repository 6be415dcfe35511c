package com.sysavio.watchpoint.pmm.title.conf;

/**
 * A specification document does not describe a valid title specification.
 */
public class SpecificationValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public SpecificationValidationException(String message) {
        super(message);
    }

    public SpecificationValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpecificationValidationException(Throwable cause) {
        super(cause);
    }
}
