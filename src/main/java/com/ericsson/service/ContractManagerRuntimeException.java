package com.ericsson.service;

/**
 * Unchecked failure of the contract manager.
 */
public class ContractManagerRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ContractManagerRuntimeException(final String message) {
        super(message);
    }
}
