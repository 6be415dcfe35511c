package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * Large results can be read two ways. The deprecated methods return Hibernate ScrollableResults,
 * whose cursor the caller holds and must close. The bulk methods instead push each row to a
 * BulkSearchRecordHandler with the given fetch size. Several methods take a list of asset or title
 * ids that narrows the matching set.
 */
public interface ITitleSearchService extends Service {
	
	/**
	 * Pattern for date values exchanged by search. HH is the 24-hour field, and seconds are always
	 * included.
	 */
	static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
		/**
		 * Search titles.
		 * @param expression
		 * @return List of matching titles
		 */
		List<Title> search(ExpNode expression);
	
		/**
		 * Unlike getSearchResultRows, this returns a TitleSearchResult and takes an
		 * includeAllCopies flag along with the filter, ids and output columns.
		 */
		TitleSearchResult getSearchResults(TitleFilter tfilter, List<Long> assetIds, List<SearchColumn> outputMetadata, boolean includeAllCopies);		
	
		/**
		 * Return list of title metadata search based on search expression and output metadata parameters.
		 * @param tfilter Task Filter Expression
		 * @param assetIds List of Asset Ids to filter
		 * @param outputMetadata List of Metadata Term <String> 
		 * @return List of SearchRow instances
		 */
		List<TitleSearchResult.SearchRow> getSearchResultRows(TitleFilter tfilter, List<Long> assetIds, List<SearchColumn> outputMetadata);	
	
		/**
		 * Return list of title metadata search based on search expression and output metadata parameters.
		 * @param assetIds List of Asset Ids to filter
		 * @param result List of Metadata Terms strings
		 * @return List of SearchRow instances
		 */
		List<TitleSearchResult.SearchRow> getSearchResults(List<Long> assetIds, List<SearchColumn> result);	
		
		/**
		 * Return Scrollable Result based on a search expression.
		 * @param filter Task Filter Expression
		 * @param assetIds List of Asset Ids to filter
		 * @param result List of Metadata Term <String> 
		 * @param fetchSize 
		 * @return ScrollableResult object
		 */
		@Deprecated		
		ScrollableResults getTitleScrollable(TitleFilter filter,List<Long>assetIds,List<SearchColumn> result, int fetchSize);
		
	
		/**
		 * Pass each result row of a search expression to the given record handler.
		 * @param filter Task Filter Expression
		 * @param assetIds List of Asset Ids to filter
		 * @param result List of Metadata Term <String> 
		 * @param fetchSize 
		 * @param recordHandler handler receiving each row
		 */
		void getTitleBulk(TitleFilter filter,List<Long>assetIds,List<SearchColumn> result, int fetchSize,BulkSearchRecordHandler recordHandler);
		
		/**
		 *Get a list with all titleIds involving an expression including the copies of the titles from the list
		 * @param exp expression to test
		 * @return list of titleIds
		 */
		List<Long> getTitleIdsIncludeAllcopies(ExpNode exp);
		
		/**
		 * Takes the same expression type as getTitleIdsIncludeAllcopies but returns only a boolean
		 * instead of the id list.
		 */
		boolean checkExistenceIncludeAllcopies(ExpNode exp);
		
		/**
		 *Get a list of title ids matching given expression
		 * @param exp expression to test
		 * @return list of title ids
		 */
		public List<Long> getTitleIds(ExpNode exp);
		
		/**
		 *Get a list of all title matching given list
		 * @param ids title ids to test
		 * @return list of titles
		 */
		List<Title> getTitles(List<Long>ids);
		
		/**
		 *Get a list with all titles copies
		 * @param id title id to test
		 * @return list of titles
		 */
		List<Title> getTitleCopies(Long id);
		
	
		/**
		 * Get titles ids for site related titles that he is interested
		 * @param exp - Search expression
		 * @param sitesIds IDs of my sites
		 * @return list of title ids which are site related, which I can publish to
		 */
		public List<Long> getSiteTitleIds(ExpNode exp, 
				Collection<Integer> sitesIds, SiteType searchType);
		
	
		/**
		 * Get titles for site related titles that he is interested
		 * @param exp - Search expression
		 * @param sitesIds IDs of my sites
		 * @return list of titles which are site related, which I can publish to
		 */
		public List<Title> getSiteTitle(ExpNode exp, 
				Collection<Integer> sitesIds, SiteType searchType);
		
		
		/**
		 * Get all titles ids for site - Optimized for list of titleIds
		 * @param f - filter
		 * @param sitesIds IDs of my sites
		 * @return list of title ids which are site related, which I can publish to
		 */
		TitleSearchResult getSiteTitleIds(TitleFilter f,List<SearchColumn> result, Collection<Integer> sitesIds, SiteType searchType,List<Long> titleIds);
	
		/**
		 * Get all titles ids for site optimized for saved search having titleIds
		 * @param f - filter
		 * @param sitesIds IDs of my sites
		 * @return list of title ids which are site related, which I can publish to
		 */
		List<Long> geAllTitlesIds(TitleFilter f, Collection<Integer> sitesIds, SiteType searchType);
		
		/**
		 * Search for match on the title's assetName property
		 * @param searchText - the text to search for should be an asset name
		 * @param titleIds - filter result to titles from this set of title ids
		 * @param outputMetadata - metadata terms to be used on output
		 * @param criteriaMode - search mode filter by asset Type
		 */
		public TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> titleIds,PagingInfo paging,SortingInfo sorting, List<SearchColumn> outputMetadata,CriteriaMode criteriaMode)throws InvalidSrchException;
		
		/**
		 * Search for match on the title's assetName property
		 * @param searchText - the text to search for should be an asset name
		 * @param titleIds - filter result to titles from this set of title ids
		 * @param result - metadata terms to be used on output
		 * @param mode - search mode filter by asset Type
		 */
		@Deprecated
		ScrollableResults qwikSrchScrollable(String searchText,List<Long>titleIds,SortingInfo sorting, List<SearchColumn> result,CriteriaMode mode, int fetchSize);
		
		/**
		 * Search for match on the title's assetName property
		 * @param searchText - the text to search for should be an asset name
		 * @param titleIds - filter result to titles from this set of title ids
		 * @param result - metadata terms to be used on output
		 * @param mode - search mode filter by asset Type
		 */
		public void qwikSrchBulk(String searchText,List<Long>titleIds,SortingInfo sorting, List<SearchColumn> result,CriteriaMode mode, int fetchSize,BulkSearchRecordHandler recHandler);
		
		
		/**
		 * Search asset of type file wich contains as metadata HREF a given file name
		 *   
		 * @param assetType
		 * @param fileName
		 * 
		 * @return A list of FileSearchResult
		 */ 
		 List<FileSearchResult> findAssetWithFileName(String assetType, String fileName); 
		
		/**
		 * Returns a set of all the values for a given field present in the entire
		 * DB.
		 * @param field - The field who's values are required.
		 * 
		 * @return A unique list of field values.
		 */
		public List<String> findFieldMatchingCriteria(SearchColumn field, ExpNode expression);
		
		/**
		 * Takes two separate expressions, one for titles and one for series, and returns
		 * SeriesInfo rather than titles.
		 */
		public List<SeriesInfo> getSeriesInfos(ExpNode expression, ExpNode seriesExpression);
}
