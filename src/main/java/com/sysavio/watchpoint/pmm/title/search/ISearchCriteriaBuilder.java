package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * The Interface ISearchCriteriaBuilder provides method to build Search Criteria for a Search.
 */
public interface ISearchCriteriaBuilder 
{
    /**
     * Builds the Search Criteria based on the required parameters.
     * @return the search criteria
     */
    SearchCriteria buildCriteria(TreTitleFilter titleFilter);

}
