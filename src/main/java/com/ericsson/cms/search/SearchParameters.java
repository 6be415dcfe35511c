/*
 * Carries the settings of one advancedSearch call. SearchParametersBuilder sets the mode, index
 * type and columns; fields and page size are set directly. The getters return the lists
 * themselves, so callers can add to them in place.
 */
package com.ericsson.cms.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.titlefilter.CriteriaMode;

/**
 * How a title search runs: which index (or criteria mode), which columns or fields it returns
 * and how many rows a page holds.
 */
public class SearchParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to MASTER and does not follow criteriaMode; only the builder derives one from the
     * other.
     */
    private ElasticSearchIndexType titleIndexType = ElasticSearchIndexType.MASTER;
    /**
     * Null unless set.
     */
    private CriteriaMode criteriaMode;
    private List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
    private List<FieldInfo> fields = new ArrayList<FieldInfo>();
    /**
     * Stays 0 unless set.
     */
    private int pageSize;

    public ElasticSearchIndexType getTitleIndexType() {
        return titleIndexType;
    }

    public void setTitleIndexType(ElasticSearchIndexType titleIndexType) {
        this.titleIndexType = titleIndexType;
    }

    public CriteriaMode getCriteriaMode() {
        return criteriaMode;
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }

    public List<SearchColumn> getSearchColumns() {
        return searchColumns;
    }

    /**
     * Replaces the list; the builder skips this call when it has no columns.
     */
    public void setSearchColumns(List<SearchColumn> searchColumns) {
        this.searchColumns = searchColumns;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** An index field a search returns, with its data type ("long", "string"...). */
    public static class FieldInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both fields are final, so a FieldInfo never changes after construction.
         */
        private final String name;
        private final String type;

        public FieldInfo(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
