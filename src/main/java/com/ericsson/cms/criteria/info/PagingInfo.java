/*
 * Holds the two paging numbers of a search request as a plain serializable bean that does no
 * checking of its own.
 */
package com.ericsson.cms.criteria.info;

import java.io.Serializable;

/**
 * Which page of results a search returns: from the start index, at most the max count (0 for
 * all).
 */
public class PagingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startIndex;
    private int maxRecordCount;

    public PagingInfo() {
    }

    /**
     * Both values are stored as given, so nothing here rejects a negative start or count.
     */
    public PagingInfo(int startIndex, int maxRecordCount) {
        this.startIndex = startIndex;
        this.maxRecordCount = maxRecordCount;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxRecordCount() {
        return maxRecordCount;
    }

    public void setMaxRecordCount(int maxRecordCount) {
        this.maxRecordCount = maxRecordCount;
    }

    @Override
    public String toString() {
        // For example, start 20 and max 10 print as PagingInfo[start=20, max=10].
        return "PagingInfo[start=" + startIndex + ", max=" + maxRecordCount + "]";
    }
}
