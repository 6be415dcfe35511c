/*
 * Declares the title search operations, each driven by a list of SearchFieldNode conditions such
 * as SearchQueryBuilder.convert produces. Some methods return Title entities directly, while
 * others return only ids that getTitles can resolve later. The site variants also take a
 * collection of system ids and a SiteType. Paging and sorting are passed in as PagingInfo and
 * TitleSortInfo.
 */
package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.PagingInfo;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.title.search.entities.TitleSortInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

public interface ITitleSearchService extends Service {

	List<Title> search(List<SearchFieldNode> searchFields, PagingInfo pagingInfo, TitleSortInfo sortInfo);

	/**
	 * Returns a TitleSearchResult, which carries the page of titles together with a count that is
	 * supplied separately.
	 */
	public TitleSearchResult getSearchResults(List<SearchFieldNode> searchFields, PagingInfo pagingInfo,
			TitleSortInfo sortInfo);

	int count(List<SearchFieldNode> searchFields);

	int countSiteTitles(List<SearchFieldNode> searchFields, Collection<Integer> systemIds, SiteType type);

	int countIncludeAllcopies(List<SearchFieldNode> searchFields);

	public List<Long> getTitleIds(List<SearchFieldNode> searchFields);

	/**
	 * Resolves ids, such as those from getTitleIds or getSiteTitleIds, into Title entities.
	 */
	List<Title> getTitles(List<Long> titleIds);

	List<Title> getTitleCopies(Long titleId);

	List<Long> getTitleSiteIds(List<SearchFieldNode> searchFields, Collection<Integer> systemIds, SiteType type,
			PagingInfo pagingInfo, TitleSortInfo sortInfo);

	List<Title> getSiteTitle(List<SearchFieldNode> searchFields, Collection<Integer> systemIds, SiteType type,
			PagingInfo pagingInfo, TitleSortInfo sortInfo);

	List<Long> getSiteTitleIds(List<SearchFieldNode> searchFields, Collection<Integer> systemIds, SiteType type,
			PagingInfo pagingInfo, TitleSortInfo sortInfo);
	
	List<Long> geAllTitlesIds(List<SearchFieldNode> searchFields, Collection<Integer> systemIds, SiteType type);

	public List<Long> getAllNonSiteTitles(List<SearchFieldNode> list);
}
