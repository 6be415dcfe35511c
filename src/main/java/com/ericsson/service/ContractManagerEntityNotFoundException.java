package com.ericsson.service;

/**
 * Thrown when a referenced contract-manager entity does not exist.
 */
public class ContractManagerEntityNotFoundException extends ContractManagerException {

    private static final long serialVersionUID = 1L;

    public ContractManagerEntityNotFoundException(final String message) {
        super(message);
    }
}
