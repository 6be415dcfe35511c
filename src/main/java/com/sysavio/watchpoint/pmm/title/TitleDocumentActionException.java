package com.sysavio.watchpoint.pmm.title;

/**
 * A title could not be turned into a metadata document, or a document into a title.
 */
public class TitleDocumentActionException extends Exception {
    private static final long serialVersionUID = 1L;

    public TitleDocumentActionException(String message) {
        super(message);
    }

    public TitleDocumentActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
