package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Remote EJB view mirroring ITitleSearchService. Under remote EJB semantics, arguments and results
 * are passed by value. Changes the service makes to a passed TitleFilter or list are therefore not
 * seen by the caller. isSharedFilePathAllcopies here takes a primitive long, so a null id fails on
 * unboxing before the call. The local-only overloads are absent.
 */
@Remote
public interface ITitleSearchServiceRemote  extends Service {
	
	/**
	 * Interface constants are implicitly public static final. In SimpleDateFormat syntax this
	 * pattern yields 19 characters, with MM for month, mm for minutes and a 24-hour HH.
	 */
	String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Search by root expression node (consisting of criteria to used to search; can be search AND, search column, search OR), returns
     * list of titles. Excludes logical deleted titles; master titles with foreign copy included.
     * 
     *  @param root full expression tree with search criteria
     *  @return list of search titles
     */
    List<Title> search(ExpNode root);
    
	/**
	 * If titleids are provided - searches filtered title ids (possibly using criteria) Otherwise - performs criteria search.
	 * Returns list of title ids.
	 * Search parameters should be provided inside ExpNode structure.
	 * 
	 * @param titleFilter the filter object
	 * @param titleIds seed ids
	 * @param searchColumns columns to be used for search
	 * @return result of search
	 */
    TitleSearchResult getSearchResults(TitleFilter titleFilter, List<Long> titleIds, List<SearchColumn> searchColumns);

    /**
     * Searches master title ids using given titleIds (if not null then use them), returns search column data.
     * 
     * @param titleIds initial ids (before search)             
     * @param searchColumns columns to be used for search 
     * @return result of search
     */
    @Deprecated
    TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns);
    
    /**
	 * Search master/series title ids using given titleIds (if not null then use them), returns search column data.
	 * 
	 * @param titleIds initial ids (before search)
	 * @param searchColumns columns to be used for search
	 * @param criteriaMode master or series
	 * @return result of search
	 */
    public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns, CriteriaMode criteriaMode);

    /**
     * If titleIds are is provided - filtered title may be based on this list, otherwise everything is searched by criteria.
     * 
     * @param expnode search criteria
     * @return list of title ids
     */
    List<Long> getTitleIdsIncludeAllcopies(ExpNode expnode);

    /**
     * Checks whether the searching is successful on the allcopy title
     * 
     * @param expNode search criteria
     * @return check result
     */
    boolean checkExistenceIncludeAllcopies(ExpNode expNode);

    /**
     * Quick search by property1 (title name).
     * 
     */
    List<Long> getTitleIds(ExpNode expNode);

    /**
     * Get title objects of specified titleIds.
     * includes trans mezzes if found in a title
     *  
     * @return tiles
     */
    List<Title> getTitles(List<Long> ids);

    /**
	 * Get only all master/Auditorium title objects of specified titleIds.
	 * Doesn't include trans mezzes if found in a title
	 * 
	 * @param allcopyid
	 * @return tiles
	 */
    List<Title> getTitleCopies(Long allcopyid);

    /**
     * Find ids related to site
     * 
     * @param expNode search criteria
     * @param siteIds initial ids
     * @param siteType site type
     * @return found ids
     */
    List<Long> getSiteTitleIds(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);

    /**
     * Find titles related to site
     * 
     * @param expNode search criteria
     * @param siteIds initial ids
     * @param siteType site type
     * @return found titles
     */
    List<Title> getSiteTitle(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);

    /**
     * Searches target site for all titles
     * 
     * If titleIds are is provided - filtered universe is not searched.
     * 
     * @param filter  search criteria
     * @param searchColumns   columns to be used for search
     * @param siteIds
     * @param siteType
     * @param titleIds    initial ids (before search)   
     * @return list of ids matching search criteria and existing on specified site
     */
    TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns, Collection<Integer> siteIds, SiteType siteType, List<Long> titleIds);

    /**
     * Same spelling as in ITitleSearchService. Keep the two in step.
     */
    List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType);

    /**
     * If titleIds are is provided - filtered universe is not searched.
     * 
     * @param filter search criteria with paging
     * @param titleIds initial ids (before search)
     * @return map of ids-counts
     */
    Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> titleIds);

    /**
     * Same signature as the local quick search. criteriaMode selects master or series, as
     * documented on getTitleSearchResults above.
     */
    TitleSearchResult getTitlesQuickSearch(String quickSearchExpr, List<Long> titleIds, PagingInfo pagingInfo, SortingInfo sortingInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) throws InvalidSrchException;

    /**
     * Find search results for the query with target specific search
     * @param quickSearchExpr    query
     * @param titleIds        result limitation
     * @param pagingInfo    paging
     * @param sortingInfo    sorting
     * @param searchColumns    columns configuration (for dynamic search columns)
     * @param siteType    target site type
     * @param siteId    target site id
     * @param externalBusinessId
     * @return result
     */
    public TitleSearchResult getTargetedTitlesQuickSearch(String quickSearchExpr, List<Long> titleIds, PagingInfo pagingInfo,
            SortingInfo sortingInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId, Integer externalBusinessId)
            throws InvalidSrchException;

    /**
     * Return the Title DTOs which have assets with matching file path
     * 
     * @param fileName
     *            The file name of the asset to be found
     * @param fileDir
     *            The complete path to the asset
     * @return List of DTO objects
     */
    List<FileSearchResult> findAssetWithFileName(String fileName, String fileDir);

    List<String> findFieldMatchingCriteria(SearchColumn searchColumn, ExpNode expNode);
    
    /**
     * Gets the series infos matching the search criteria
     * @param expNode
     * @return
     */
    List<SeriesInfo> getSeriesInfos(ExpNode expNode);

    /**
	 * Answers back how many title ids match the provided title filter and titleIds.
	 * Title ids are optional and should be provided as null or empty if not used. 
	 * 
	 * @param filter  search criteria with paging
	 * @param titleIds initial ids (before search)
	 * @return count of result ids
	 */
    long getTitleCount(TitleFilter filter, List<Long> titleIds);

    
    /**
     * Lowercase "from" here, unlike getMasterTitleIdsFromES below. Remote callers must use these
     * exact names.
     */
    public List<Long> getSiteTitleIdsfromES(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);
    
    public List<Long> getMasterTitleIdsFromES(ExpNode expNode);

    /**
     * Quick search with additional filters specified in TitleFilter 
     * @param quickSearchExpr    query
     * @param filter            TitleFilter
     * @param titleIds            result limitation
     * @param searchColumns        columns configuration (for dynamic search columns)
     * @return result
     * @throws InvalidSrchException
     */
	public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String quickSearchExpr, TitleFilter filter,
            List<Long> titleIds, List<SearchColumn> searchColumns) throws InvalidSrchException;

    /**
	 * Check include all copies whether the user has access to the shared file path of the title including auditorium and foreign copies
	 * 
	 * @param titleFilePath
	 * @param titleId
	 * @param accessType 
	 * @return
	 */
    public boolean isSharedFilePathAllcopies(final String titleFilePath, final long titleId, final CriteriaMode accessType);
  
}
