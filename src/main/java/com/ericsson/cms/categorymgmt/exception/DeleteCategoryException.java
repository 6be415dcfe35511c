package com.ericsson.cms.categorymgmt.exception;

/**
 * Thrown when a category cannot be deleted.
 */
public class DeleteCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    public DeleteCategoryException(String message) {
        super(message);
    }
}
