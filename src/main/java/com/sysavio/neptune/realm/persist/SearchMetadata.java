/*
 * Carries the paging and sorting options of a search; startRecord and maximumRecordCount both
 * start at 0 and sortField at null, and this class checks none of their ranges.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Paging and sorting of a search: the first record (from 0), the most records, the sort field and order.
 */
public class SearchMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum SortOrder {
        Ascending, Descending
    }

    private int startRecord;

    private int maximumRecordCount;

    private String sortField;

    /**
     * Defaults to Ascending, so metadata that sets only a sortField asks for ascending order.
     */
    private SortOrder sortOrder = SortOrder.Ascending;

    public int getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(int startRecord) {
        this.startRecord = startRecord;
    }

    public int getMaximumRecordCount() {
        return maximumRecordCount;
    }

    public void setMaximumRecordCount(int maximumRecordCount) {
        this.maximumRecordCount = maximumRecordCount;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

}
