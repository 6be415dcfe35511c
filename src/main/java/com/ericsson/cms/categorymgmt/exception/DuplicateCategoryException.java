package com.ericsson.cms.categorymgmt.exception;

/**
 * Thrown when a category already exists.
 */
public class DuplicateCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    public DuplicateCategoryException(String message) {
        super(message);
    }
}
