/*
 * Binds a search field to a SiteType, which only the constructors set and no setter changes.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.List;

/**
 * 
 * The entity/object represent a site indexed entity/asset in query
 *
 */
public class SiteSearchField extends SearchField {

	private SiteType type;

	/**
	 * The conjunction flag comes first here, unlike the base class order, so match arguments by
	 * position with care.
	 */
	public SiteSearchField(boolean isConjunction, String name, List<String> values, SearchType searchType,
			LogicalOperator treLogicalOperator, ParamType paramType, boolean ignoreCase, SiteType type) {
		super(name, values, searchType, treLogicalOperator, paramType, ignoreCase, isConjunction);

		this.type = type;
	}

	/**
	 * Same as the first constructor, but gives the base class no values list.
	 */
	public SiteSearchField(boolean isConjunction, String name, SearchType searchType,
			LogicalOperator treLogicalOperator, ParamType paramType, boolean ignoreCase, SiteType type) {
		super(name, searchType, treLogicalOperator, paramType, ignoreCase, isConjunction);

		this.type = type;
	}

	public SiteType getType() {
		return type;
	}
}
