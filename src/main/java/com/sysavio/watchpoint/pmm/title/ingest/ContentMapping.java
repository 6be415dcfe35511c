/*
 * Pairs a file path with the title assets matched to it and classifies the pairing by how many
 * assets there are. The three boolean checks each call getMappingType, so the result is worked out
 * fresh from the stored collection every time and the checks always agree with it.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import java.util.Collection;

public class ContentMapping {
    private String filePath;
    /**
     * May be null, which is classified the same as an empty collection.
     */
    private Collection<TitleAsset> titleAssets;

    public ContentMapping(String filePath, Collection<TitleAsset> titleAssets) {
        this.filePath = filePath;
        this.titleAssets = titleAssets;
    }

    public boolean hasUniqueMatch() {
        return IngestMappingType.UNIQUE_MATCH.equals(getMappingType());
    }

    public boolean hasNoMatch() {
        return IngestMappingType.NO_MATCH.equals(getMappingType());
    }

    public boolean hasDuplicateMatches() {
        return IngestMappingType.DUPLICATE_MATCHES.equals(getMappingType());
    }

    public String getFilePath() {
        return filePath;
    }

    public Collection<TitleAsset> getTitleAssets() {
        return titleAssets;
    }

    /**
     * Null or empty gives NO_MATCH, exactly one gives UNIQUE_MATCH, and anything larger gives
     * DUPLICATE_MATCHES, so three assets yield DUPLICATE_MATCHES.
     */
    public IngestMappingType getMappingType() {
        if(titleAssets == null || titleAssets.size() == 0) {
            return IngestMappingType.NO_MATCH;
        }

        if(titleAssets.size() == 1) {
            return IngestMappingType.UNIQUE_MATCH;
        }

        return IngestMappingType.DUPLICATE_MATCHES;
    }
}
