package com.ericsson.cms.categorymgmt.exception;

/**
 * Thrown when a title cannot be bound to a category.
 */
public class AssociateFailedCategoryException extends CategoryManagerException {

    private static final long serialVersionUID = 1L;

    public AssociateFailedCategoryException(String message) {
        super(message);
    }

    public AssociateFailedCategoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
