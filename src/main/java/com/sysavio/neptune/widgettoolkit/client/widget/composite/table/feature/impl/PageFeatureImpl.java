/*
 * Holds the paging state of a table: a one-based page number, a positive page size, and a record
 * count. While the count is -1 (unknown), a flag set from outside says whether more pages follow.
 * hasMorePages uses the count whenever it is known. reset clears the position, the count and the
 * flag but keeps the page size.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Paging of a table, 20 records a page unless set otherwise.
 */
public class PageFeatureImpl implements PageFeature {

    public static final int DEFAULT_PAGE_SIZE = 20;

    private int pageNumber = 1;

    private int pageSize = DEFAULT_PAGE_SIZE;

    /**
     * -1 means unknown; any count of zero or more makes hasMorePages work its answer out from the
     * count and ignore the flag.
     */
    private int recordCount = -1;

    private boolean hasMorePages = false;

    public PageFeatureImpl() {
    }

    public PageFeatureImpl(int pageSize) {
        setPageSize(pageSize);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        // Numbers below 1, such as 0 from stepping back off page 1, become 1; there is no upper
        // bound.
        this.pageNumber = Math.max(pageNumber, 1);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // A size of zero or less is ignored and the previous size stays.
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public boolean hasMorePages() {
        if (recordCount >= 0) {
            // Example: page 2 of size 20 with 45 records gives 40 < 45, so true; page 3 gives 60,
            // so false.
            return pageNumber * pageSize < recordCount;
        }
        return hasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public void reset() {
        pageNumber = 1;
        recordCount = -1;
        hasMorePages = false;
    }
}
