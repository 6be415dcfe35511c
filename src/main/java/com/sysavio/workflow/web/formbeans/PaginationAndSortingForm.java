package com.sysavio.workflow.web.formbeans;

import com.sysavio.workflow.web.table.Table;

/**
 * A form showing a configured table page by page: the page shown (1-based), its size, the sizes
 * offered, the number of records in all and the column and order the rows are sorted by.
 */
public abstract class PaginationAndSortingForm extends BaseForm {

    private static final long serialVersionUID = 1L;
    private static final String[] PAGE_SIZES = { "10", "25", "50", "100" };

    private int pageSize = Integer.parseInt(PAGE_SIZES[0]);
    private int currentPageNo = 1;
    private int totalRecords;
    private String sortingColumnName;
    private String sortingOrder;

    /** The table the form shows. */
    public abstract Table getTable();

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String[] getPageSizes() {
        return PAGE_SIZES.clone();
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public void setCurrentPageNo(int currentPageNo) {
        this.currentPageNo = currentPageNo;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /** Pages needed for all records; 0 when there are none. */
    public int getNumberOfPages() {
        return pageSize <= 0 ? 0 : (getTotalRecords() + pageSize - 1) / pageSize;
    }

    /** The last page number; 1 when there are no records. */
    public int getMaximumPageNumber() {
        return Math.max(1, getNumberOfPages());
    }

    /** The sorting column; the table's default until one is chosen. */
    public String getSortingColumnName() {
        if (sortingColumnName == null && getTable() != null) {
            return getTable().getDefaultSortingColumn();
        }
        return sortingColumnName;
    }

    public void setSortingColumnName(String sortingColumnName) {
        this.sortingColumnName = sortingColumnName;
    }

    /** The sorting order (a SortingOrder name); the table's default until one is chosen. */
    public String getSortingOrder() {
        if (sortingOrder == null && getTable() != null) {
            return getTable().getDefaultSortingOrder();
        }
        return sortingOrder;
    }

    public void setSortingOrder(String sortingOrder) {
        this.sortingOrder = sortingOrder;
    }
}
