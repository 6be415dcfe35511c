package com.ericsson.cms.search;

import java.util.List;

import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.titlefilter.CriteriaMode;

/**
 * Builds the SearchParameters of a search by criteria mode and search columns; the index
 * follows the mode (site titles for SITE, master titles otherwise).
 */
public class SearchParametersBuilder {

    private CriteriaMode criteriaMode = CriteriaMode.MASTER;
    private List<SearchColumn> searchColumns;

    public SearchParametersBuilder setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
        return this;
    }

    public SearchParametersBuilder setSearchColumns(List<SearchColumn> searchColumns) {
        this.searchColumns = searchColumns;
        return this;
    }

    public SearchParameters build() {
        SearchParameters params = new SearchParameters();
        params.setCriteriaMode(criteriaMode);
        params.setTitleIndexType(criteriaMode == CriteriaMode.SITE ? ElasticSearchIndexType.SITE : ElasticSearchIndexType.MASTER);
        if (searchColumns != null) {
            params.setSearchColumns(searchColumns);
        }
        return params;
    }
}
