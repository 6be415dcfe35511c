package com.sysavio.watchpoint.pmm.core;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of synchronising the unique asset-key indexes with the metadata plugins: whether the
 * titles' metadata must be resynchronised, and the titles found with duplicate identifiers.
 */
public class MetadataSpecIdSyncResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean resyncRequired;
    private final List<Long> titleIdsWithDuplicateIdentifiers;

    public MetadataSpecIdSyncResult(boolean resyncRequired, List<Long> titleIdsWithDuplicateIdentifiers) {
        this.resyncRequired = resyncRequired;
        this.titleIdsWithDuplicateIdentifiers = titleIdsWithDuplicateIdentifiers;
    }

    public boolean isResyncRequired() {
        return resyncRequired;
    }

    public List<Long> getTitleIdsWithDuplicateIdentifiers() {
        return titleIdsWithDuplicateIdentifiers;
    }
}
