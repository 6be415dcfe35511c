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
 * Contains public interface methods for querying database and returning titles.
 * This interface will be used by the Title Query UI and other consumers
 */
public interface ITitleSearchService extends Service {
	/**
	 * Uses a 24-hour clock, second precision and no time zone, so every party formatting or
	 * parsing these dates must use exactly this pattern. SimpleDateFormat is not thread-safe, so
	 * create a formatter per use instead of sharing one built from this pattern.
	 */
	String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
     * Support basic search
     * @param basicExpNode
     * @return
     */
	List<Title> search(ExpNode basicExpNode);

	/**
	 * Get a list of titles results back based on the given criteria
	 * 
	 * @param titleFilter
	 * @param applicationSetIds
	 * @param searchColumns
	 * @param includeAllCopies
	 * @return
	 */
	TitleSearchResult getSearchResults(final TitleFilter titleFilter,
			final List<Long> applicationSetIds,
			final List<SearchColumn> searchColumns, boolean includeAllCopies);
	/**
	 * Get a list of search row results back based on the given criteria
	 * 
	 * @param titleFilter
	 * @param applicationSetIds
	 * @return 
	 */
	List<TitleSearchResult.SearchRow> getSearchResultRows(final TitleFilter titleFilter, final List<Long> applicationSetIds,
			final List<SearchColumn> searchColumns);

	/**
	 * Method to get the details of all titles specified.
	 * 
	 * @param titleIds
	 * @return List 
	 */
	List<TitleSearchResult.SearchRow> getSearchResults(List<Long> titleIds,
			final List<SearchColumn> searchColumns);

    /**
     * Get back the results as a scrollable ResultSet
     * @param titleFilter
     * @param applicationSetIds
     * @param searchColumns
     * @param fetchSize - number of rows which will be fetched at once from DB
     * @deprecated - use bulk approach instead
     * @return scrollable results
     */
	@Deprecated
    ScrollableResults getTitleScrollable(
            final TitleFilter titleFilter, final List<Long> applicationSetIds,
            final List<SearchColumn> searchColumns, int fetchSize);
	
	/**
     * Get back the results to a callback
     * @param titleFilter
     * @param applicationSetIds
     * @param searchColumns
     * @param fetchSize - number of rows which will be fetched at once from DB
     * @param handle - handler to process each record
     */
	void getTitleBulk(final TitleFilter titleFilter, final List<Long> applicationSetIds, 
	        final List<SearchColumn> searchColumns, int fetchSize, BulkSearchRecordHandler handle);

	/**
	 * Query the search field, return matching entries, which we can provide
	 * user to choose from or make suggestion
	 * 
	 * @param searchColumn
	 * @param query
	 * @return
	 */
	List<String> findFieldMatchingCriteria(SearchColumn searchColumn,
			ExpNode query);

	
	 /*
     * This method gets the List of Title IDs matching the given expNode without reference to APS. 
     * When we want to do a search on entire CMS without reference to APS, we use this service.
     */
	List<Long> getTitleIdsIncludeAllcopies(ExpNode expNode);

	/**
	 * Counterpart of getTitleIdsIncludeAllcopies that only reports whether at least one title
	 * matches. This spares callers who need a yes or no from loading the whole ID list.
	 */
	boolean checkExistenceIncludeAllcopies(ExpNode expNode);

	 /*
     * This method gets the List of Title IDs matching the given expNode.
     */
	List<Long> getTitleIds(ExpNode expNode);
	
	/*
     * This method gets the list of all Titles matching the given List of Title Ids.
     */
	List<Title> getTitles(List<Long> titleIds);
	
	/**
	 * Takes a single title ID and returns Title entities rather than IDs.
	 */
	public List<Title> getTitleCopies(Long titleId);

	/**
	 * Results are limited to the given accessible site node IDs. The SiteType argument selects the
	 * kind of target, as described for getTargetedTitlesQuickSearch. This variant returns only
	 * IDs; getSiteTitle takes the same arguments and returns entities.
	 */
	public List<Long> getSiteTitleIds(ExpNode expNode, Collection<Integer> accessibleSiteNodeIds, SiteType type);

	/**
	 * Same filtering as the ID variant above, but the matching Title entities are loaded.
	 */
	public List<Title> getSiteTitle(ExpNode expNode, Collection<Integer> accessibleSiteNodeIds, SiteType type);
	
	/**
	 * Gets the titles of the accessible site nodes.
	 * @param applicationSetIds
	 * @return
	 */
	public TitleSearchResult getSiteTitleIds(final TitleFilter titleFilter,
			final List<SearchColumn> searchColumns,
			Collection<Integer> accessibleSiteNodeIds, SiteType type,
			final List<Long> applicationSetIds);
	
	/**
	 * Takes a TitleFilter like the getSiteTitleIds overload above, but with no search columns or
	 * application sets, and returns IDs only.
	 */
	public List<Long> geAllTitlesIds(final TitleFilter queryFilter, Collection<Integer> accessibleSiteNodeIds, SiteType type);
	
	/**
	 * find assets by filename
	 * @param fileName filename to search
	 * @param fileType filetype (one of Content.FAM_ASSET_*)
	 * @return list of assets. orphaned contents are ignored
	 */
	public List<FileSearchResult> findAssetWithFileName(String fileName, String fileType);
	
	/**
     * Api to do the quick search.
     * 
     * @param searchText
     * @param applicationSetIds
     * @param pagingInfo
     * @param sortingInfo - passing null will perform a sort on priority
     * @param searchColumns
     * @param criteriaMode
     * @return
	 * @throws InvalidSrchException 
     */
	public TitleSearchResult getTitlesQuickSearch(String searchText,
			final List<Long> applicationSetIds, PagingInfo pagingInfo,
			SortingInfo sortingInfo, List<SearchColumn> searchColumns,
			CriteriaMode criteriaMode) throws InvalidSrchException;

    /**
     * Api to do a targeted quick search.
     * 
     * @param searchText
     * @param applicationSetIds
     * @param pagingInfo
     * @param sortingInfo - passing null will perform a sort on priority
     * @param searchColumns
     * @param type - targeting criteria
     * @param targetedId - Object ID being targeted (site node Id for FAM_SITE_TYPE_SITE, device Id for FAM_SITE_TYPE_DEVICE)
     * @param sourceSiteNodeId - Source Site Node Id (an assumption is made that the source and target site nodes are children of the same parent)
     * @return
     * @throws InvalidSrchException
     */
	public TitleSearchResult getTargetedTitlesQuickSearch(String searchText,
			final List<Long> applicationSetIds, PagingInfo pagingInfo,
			SortingInfo sortingInfo, List<SearchColumn> searchColumns,
			SiteType type, Integer targetedId, Integer sourceSiteNodeId) throws InvalidSrchException;

	/**
	 * Api to do the quick search.
	 * 
	 * @param searchText
	 * @param applicationSetIds
	 * @param sortingInfo
	 * @param searchColumns
	 * @param criteriaMode
	 * @param fetchSize
	 * @return
	 * @deprecated - use bulk approach instead
     */
    @Deprecated
    ScrollableResults qwikSrchScrollable(String searchText, final List<Long> applicationSetIds, SortingInfo sortingInfo,
            List<SearchColumn> searchColumns, CriteriaMode criteriaMode, int fetchSize);
	
    
    /**
     * Api to do the quick search.
     * 
     * @param searchText
     * @param applicationSetIds
     * @param sortingInfo
     * @param searchColumns
     * @param criteriaMode
     * @param fetchSize
     * @param handler
     */
    void qwikSrchBulk(String searchText, final List<Long> applicationSetIds, SortingInfo sortingInfo,
            List<SearchColumn> searchColumns, CriteriaMode criteriaMode, int fetchSize, BulkSearchRecordHandler handler);

    /**
     * This will search for all the Seasons where the root media entity (title) matches episode query, then will return SeriesInfo's
     * If none of the titles match the episodeQuery, empty list is returned
     * If multiple titles match the episodeQuery same season might appear more than once, it is up to client to filter it
     * @param seriesQuery
     * @param episodeQuery
     * @return
     */
    public List<SeriesInfo> getSeriesInfos(final ExpNode seriesQuery, final ExpNode episodeQuery);
	
}
