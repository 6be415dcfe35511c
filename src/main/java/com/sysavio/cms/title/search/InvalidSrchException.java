/*
 * Checked exception declared by the quick-search service methods, with constructors for a message,
 * a cause, both, or neither.
 */
package com.sysavio.cms.title.search;

public class InvalidSrchException extends Exception {
    
    private static final long serialVersionUID = -2041475335255503324L;

    public InvalidSrchException() {
        super();
    }

    public InvalidSrchException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidSrchException(String message) {
        super(message);
    }

    public InvalidSrchException(Throwable cause) {
        super(cause);
    }
}
