package com.ericsson.service;

/**
 * Base of the checked exceptions of the contract manager, carrying an error code.
 */
public class ContractManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Error code, e.g. CM_001, or the message of the subclasses that take a text. */
    private final String errorCode;

    public ContractManagerException(final String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public ContractManagerException(final String errorCode, final Throwable cause) {
        super(errorCode, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
