package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * Interface defining methods to convert UI title filter to search criteria.
 *
 */
public interface ISearchCriteriaBuilder {
	/**
	 * Build the search criteria based on a UITitleFilter
	 * @param filterModel UITitleFilter
	 * @return SearchCriteria
	 */
	public SearchCriteria buildCriteria(UITitleFilter filterModel);
}
