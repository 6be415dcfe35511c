package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * Builds watchpoint search criteria by converting the UI title filter into a new
 * TreTitleFilter and delegating to the PMM search criteria builder.
 */
public class SearchCriteriaBuilder implements ISearchCriteriaBuilder {

	/**
	 * @see com.sysavio.cms.portal.ui.title.server.search.ISearchCriteriaBuilder#buildCriteria(UITitleFilter)
	 */
	public SearchCriteria buildCriteria(UITitleFilter filterModel) {
		// A fresh TreTitleFilter has no root node, so the conversion always builds a new
		// expression tree instead of updating an existing one.
		UiTitleFilterService utfs = new UiTitleFilterServiceImpl();
		TreTitleFilter ttf = new TreTitleFilter();
		utfs.convertTitleFilter(ttf, filterModel);

		// The PMM builder is fully qualified because its interface and class share their simple
		// names with the types in this package.
		com.sysavio.watchpoint.pmm.title.search.ISearchCriteriaBuilder iscb = new com.sysavio.watchpoint.pmm.title.search.SearchCriteriaBuilder();
		return iscb.buildCriteria(ttf);
	}

}
