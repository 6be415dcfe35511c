package com.ericsson.cms.categorymgmt.exception;

/**
 * Base of the checked exceptions of the category manager.
 */
public class CategoryManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public CategoryManagerException(String message) {
        super(message);
    }

    public CategoryManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
