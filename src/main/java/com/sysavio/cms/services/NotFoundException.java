package com.sysavio.cms.services;

/**
 * Exception indicating that a resource was not found by the underlying
 * service.
 */
public class NotFoundException extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    public NotFoundException(String message) {
        super(message);
    }
}
