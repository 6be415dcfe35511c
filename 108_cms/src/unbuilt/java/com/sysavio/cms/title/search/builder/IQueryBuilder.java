/*
 * Declares building a search subquery from conditions plus sort info, and a separate sort subquery
 * from TitleSortInfo alone.
 */
package com.sysavio.cms.title.search.builder;

import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.TitleSortInfo;

import java.util.List;

public interface IQueryBuilder {

	String getSearchSubQuery(List<SearchFieldNode> searchFields, TitleSortInfo sortInfo);

	String getSortSubQuery(TitleSortInfo sortInfo);
}
