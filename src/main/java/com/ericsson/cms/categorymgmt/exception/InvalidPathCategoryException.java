package com.ericsson.cms.categorymgmt.exception;

/**
 * Thrown when a category path is invalid or names no category.
 */
public class InvalidPathCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    public InvalidPathCategoryException(String message) {
        super(message);
    }
}
