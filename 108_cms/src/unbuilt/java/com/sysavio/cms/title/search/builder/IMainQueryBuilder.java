/*
 * Declares building a condition string for a named entity class, from either one SearchFieldNode
 * or a list of them.
 */
package com.sysavio.cms.title.search.builder;

import com.sysavio.cms.title.search.entities.SearchFieldNode;

import java.util.List;

public interface IMainQueryBuilder {

	String getCondition(List<SearchFieldNode> searchFields, String entityClassName);

	String getCondition(SearchFieldNode searchField, String entityClassName);

}
