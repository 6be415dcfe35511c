/*
 * Marks a search field as a condition on the title entity rather than on an asset.
 * SearchQueryBuilder creates it with the no-argument constructor when a predicate's left section
 * type is PMM_TITLE, then fills it through setters.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

public class TitleSearchField extends SearchField {

	public TitleSearchField() {
		super();
	}

	public TitleSearchField(String name, List<String> values, SearchType searchType,
			LogicalOperator treLogicalOperator, ParamType paramType, boolean ignoreCase, boolean isConjunction) {
		super(name, values, searchType, treLogicalOperator, paramType, ignoreCase, isConjunction);
	}

	public TitleSearchField(String name, SearchType searchType, LogicalOperator treLogicalOperator, ParamType paramType,
			boolean ignoreCase, boolean isConjunction) {
		super(name, searchType, treLogicalOperator, paramType, ignoreCase, isConjunction);
	}

}
