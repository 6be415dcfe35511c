/*
 * Paging and sorting form that builds navigation links by appending start row, page size, sort
 * column and sort order to the query string. Page numbers from getCurrentPageNo are treated as
 * one-based: the next page starts at currentPageNo times the page size. Next, previous, first,
 * last and goto return null when that link does not apply. query, and start for the current and
 * column links, must be set before any URL getter runs.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.workflow.util.SortingOrder;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Column;

public abstract class PagingForm extends PaginationAndSortingForm {
    protected String query;
    protected int start;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    //Gets the page url for the given page size.
    public String getPageUrl(String pageSize) {
        // Throws NumberFormatException for a non-numeric size. With sizes 10, 25, 50, page size 10
        // and 30 records, "50" gets a link because the size before it, 25, is below 30; a size
        // equal to the current one gets no link.
        int ps = Integer.parseInt(pageSize);
        if (ps != getPageSize() && getPreviousPageSize(pageSize) < getTotalRecords()) {
            return query + getUrl(0, ps);
        }
        return null;
    }

    /**
     * Returns the entry before the given size in getPageSizes, or 0 when the size is first or
     * absent, in which case getPageUrl only needs at least one record.
     */
    private int getPreviousPageSize(String pageSize) {
        int size = 0;
        String[] pageSizes = getPageSizes();
        for (int i = 0; i < pageSizes.length; i++) {
            if (pageSizes[i].equals(pageSize)) {
                size = i>0? Integer.parseInt(pageSizes[i - 1]) : 0;
                break;
            }
        }
        return size;
    }


    public String getCurrentUrl() {
        return query + getUrl(start, getPageSize());
    }

    public String getNextUrl() {
        int currentPageNo = getCurrentPageNo();
        if (currentPageNo < getMaximumPageNumber()) {
            // With page 2 of size 10 this gives start 20, the first row of page 3.
            int nextStart = (currentPageNo) * getPageSize();
            int size = getPageSize();
            return query + getUrl(nextStart, size);
        } else {
            return null;
        }

    }

    public String getPreviousUrl() {
       // Subtracts 2 because pages are one-based and the previous page is one back; on page 3 this
       // gives start 10, and on page 1 it gives -1, so no link.
       int currentPageNo = getCurrentPageNo() - 2;
       if (currentPageNo >= 0) {
            int nextStart = currentPageNo * getPageSize();
            int size = getPageSize();
            return query + getUrl(nextStart, size);
        } else {
            return null;
        }
   }

    public String getFirstUrl() {
        int currentPageNo = getCurrentPageNo();
        if (currentPageNo == 1) {
            return null;
        } else {
            int nextStart = 0;
            int size = getPageSize();
            return query + getUrl(nextStart, size);
        }
    }

    public String getLastUrl() {
        int currentPageNo = getCurrentPageNo();
        if (currentPageNo == getMaximumPageNumber()) {
            return null;
        } else {
            // With 5 pages of size 10 the last page starts at row 40.
            int nextStart = (getMaximumPageNumber() - 1)* getPageSize();
            int size = getPageSize();
            return query + getUrl(nextStart, size);
        }
    }

    public String getGotoUrl() {
        // With one page or none there is nowhere to go, so no link.
        if (getNumberOfPages() <= 1) return null;
        //Get goto url from current url. It uses the same start as current
        //but we modify the url to remove currently set start.
        String url1 = query + getUrl(0, getPageSize());
        // Cuts the "&start=0" segment out of the first occurrence of the start parameter; for
        // example "q&start=0&pageSize=10..." becomes "q&pageSize=10...", so the page can append
        // its own start.
        int index1 = url1.indexOf(TitleRequest.START.toString());
        int index2 = url1.indexOf("&", index1 + TitleRequest.START.toString().length());
        //Index2 will be -1 if start occurs last in the query string.
        url1 = url1.substring(0, index1) + (index2 != -1 ? url1.substring(index2) : "");
        return url1;
    }

    public String getColumnUrl(String columnName) {
        Column c = getTable().getColumn(columnName);
        String sortingColumnName = c.getSortingColumnName();
        // Clicking the column that is already sorted flips its order. Any other column starts in
        // the table's default order, and the current start row is kept either way.
        if (sortingColumnName.equals(getSortingColumnName())) {
            //invert the order
            SortingOrder order = SortingOrder.valueOf(getSortingOrder());
            if (order == SortingOrder.ASCENDING) {
                return query + getUrl(start, getPageSize(), sortingColumnName, SortingOrder.DESCENDING.toString());
            } else {
                return query + getUrl(start, getPageSize(), sortingColumnName, SortingOrder.ASCENDING.toString());
            }
        } else {
            return query + getUrl(start, getPageSize(), sortingColumnName, getTable().getDefaultSortingOrder());
        }
    }


    /**
     * Carries the form's current sort column and order, so paging keeps the sort.
     */
    protected String getUrl(int rowIndex, int pageSize) {
       StringBuilder s = new StringBuilder();
       return s.append(TitleRequest.START).append(rowIndex).append(TitleRequest.PAGE_SIZE).append(pageSize)
               .append(TitleRequest.SORT_COLUMN).append(getSortingColumnName())
               .append(TitleRequest.SORT_ORDER).append(getSortingOrder()).toString();
    }

    protected String getUrl(int rowIndex, int pageSize, String sortingColumnName, String sortingOrder) {
       StringBuilder s = new StringBuilder();
       return s.append(TitleRequest.START).append(rowIndex).append(TitleRequest.PAGE_SIZE).append(pageSize)
               .append(TitleRequest.SORT_COLUMN).append(sortingColumnName)
               .append(TitleRequest.SORT_ORDER).append(sortingOrder).toString();
    }

    private static final long serialVersionUID = 5044591449569510290L;
}
