/*
 * Checked exception for category manager client failures; its four constructors pass message and
 * cause straight to Exception and add no fields or behaviour.
 */
package com.ericsson.cms.categorymgmt.client.exception;

public class UICategoryManagerException extends Exception {

    public UICategoryManagerException() {
        super();
    }

    public UICategoryManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UICategoryManagerException(final String message) {
        super(message);
    }

    public UICategoryManagerException(final Throwable cause) {
        super(cause);
    }
}
