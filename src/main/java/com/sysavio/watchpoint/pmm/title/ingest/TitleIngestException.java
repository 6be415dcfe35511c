package com.sysavio.watchpoint.pmm.title.ingest;

/**
 * Ingesting a title from metadata failed.
 */
public class TitleIngestException extends Exception {
    private static final long serialVersionUID = 1L;

    public TitleIngestException(String message) {
        super(message);
    }
}
