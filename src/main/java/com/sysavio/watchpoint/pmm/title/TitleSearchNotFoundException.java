package com.sysavio.watchpoint.pmm.title;

/**
 * No saved title search has the requested id.
 */
public class TitleSearchNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public TitleSearchNotFoundException(String message) {
        super(message);
    }
}
