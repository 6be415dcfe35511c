/*
 * Mutable holder that keeps the search field nodes, paging info and sort info of one title search
 * together in a single object.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.title.search.entities.PagingInfo;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.TitleSortInfo;

import java.util.List;

public class SearchFilter {

    private List<SearchFieldNode> searchFields;
    private PagingInfo pagingInfo;
    private TitleSortInfo sortInfo;

    /**
     * Stores each argument as given, with no null checks, so any of them may be null and the list
     * is shared with the caller, not copied.
     */
    public SearchFilter(List<SearchFieldNode> searchFields, PagingInfo pagingInfo, TitleSortInfo sortInfo) {
        this.searchFields = searchFields;
        this.pagingInfo = pagingInfo;
        this.sortInfo = sortInfo;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this filter.
     */
    public List<SearchFieldNode> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<SearchFieldNode> searchFields) {
        this.searchFields = searchFields;
    }

    public PagingInfo getPagingInfo() {
        return pagingInfo;
    }

    public void setPagingInfo(PagingInfo pagingInfo) {
        this.pagingInfo = pagingInfo;
    }

    public TitleSortInfo getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(TitleSortInfo sortInfo) {
        this.sortInfo = sortInfo;
    }


}
