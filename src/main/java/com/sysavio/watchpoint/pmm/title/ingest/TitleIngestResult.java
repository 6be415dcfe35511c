package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.watchpoint.pmm.entities.ISavedTitle;

/**
 * The outcome of ingesting metadata, a package or content: the saved title and how the content
 * mapped to its assets.
 */
public class TitleIngestResult {

    private final ISavedTitle savedTitle;
    private final ContentMapping contentMapping;

    public TitleIngestResult(ISavedTitle savedTitle, ContentMapping contentMapping) {
        this.savedTitle = savedTitle;
        this.contentMapping = contentMapping;
    }

    public ISavedTitle getSavedTitle() {
        return savedTitle;
    }

    public ContentMapping getContentMapping() {
        return contentMapping;
    }
}
