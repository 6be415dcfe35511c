package com.ericsson.cms.categorymgmt.exception;

/**
 * Thrown when a category cannot be created.
 */
public class CreateFailedCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    public CreateFailedCategoryException(String message) {
        super(message);
    }
}
