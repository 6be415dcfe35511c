package com.ericsson.cms.criteria.info;

/**
 * A sort was asked for in a form that is not known.
 */
public class InvalidSortException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidSortException(String message) {
        super(message);
    }
}
