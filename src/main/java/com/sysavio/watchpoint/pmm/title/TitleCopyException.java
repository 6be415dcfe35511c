package com.sysavio.watchpoint.pmm.title;

/**
 * A title could not be copied or a copy not overwritten from its original.
 */
public class TitleCopyException extends Exception {
    private static final long serialVersionUID = 1L;

    public TitleCopyException(String message) {
        super(message);
    }

    public TitleCopyException(String message, Throwable cause) {
        super(message, cause);
    }
}
