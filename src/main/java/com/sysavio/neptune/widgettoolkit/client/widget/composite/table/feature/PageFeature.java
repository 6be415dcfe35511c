package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

/**
 * Paging of a table. The data provider reads the page number and size and tells the number of
 * records (or, when it does not know it, whether more pages follow).
 */
public interface PageFeature {

    /**
     * @return the page shown, from 1
     */
    int getPageNumber();

    void setPageNumber(int pageNumber);

    int getPageSize();

    void setPageSize(int pageSize);

    /**
     * @return the number of records, or -1 when it is not known
     */
    int getRecordCount();

    void setRecordCount(int recordCount);

    boolean hasMorePages();

    void setHasMorePages(boolean hasMorePages);

    /**
     * Goes back to the first page, with no record count.
     */
    void reset();
}
