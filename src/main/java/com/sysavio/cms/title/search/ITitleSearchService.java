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

import javax.ejb.Local;

/**
 * Local EJB view of title search. ITitleSearchServiceRemote declares the same shared methods for
 * remote callers, so a change to a shared signature belongs in both. The two-argument
 * isSharedFilePathAllcopies and the geoFarmId overloads exist only here.
 */
@Local
public interface ITitleSearchService extends Service {
    
    /**
     * Search by root expression node (consisting of criteria to used to search; can be search AND, search column, search OR), returns
     * list of titles. Excludes logical deleted titles; master titles with foreign copy included.
     * 
     *  @param root
     *  @return
     */
    List<Title> search(ExpNode root);
    
	/**
	 * If titleids are provided - searches filtered title ids (possibly using criteria) Otherwise - performs criteria search.
	 * Returns list of title ids.
	 * Search parameters should be provided inside ExpNode structure.
	 * 
	 * @param titleFilter    the title filter
	 * @param titleIds
	 * @param searchColumns
	 * @return
	 */
    TitleSearchResult getSearchResults(TitleFilter titleFilter, List<Long> titleIds, List<SearchColumn> searchColumns);

    /**
     * Searches master title ids using given titleIds (if not null then use them), returns search column data.
     * 
     * @param titleIds
     * @param searchColumns
     * @return
     */
    @Deprecated
    TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns);
    
    /**
	 * Search master/series title ids using given titleIds (if not null then use them), returns search column data.
	 * 
	 * @param titleIds
	 * @param searchColumns
	 * @param searchType
	 * @return
	 */
    public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> searchColumns, CriteriaMode searchType);

    /**
     * If titleIds are is provided - filtered title may be based on this list, otherwise everything is searched by criteria.
     * 
     * @param expnode
     * 
     * @return list of title ids
     */
    List<Long> getTitleIdsIncludeAllcopies(ExpNode expnode);

    /**
     * Checks whether the searching is successful on the allcopy title
     * 
     * @param expNode
     * 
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
     * @param titleIds    
     * @return tiles
     */
    List<Title> getTitles(List<Long> titleIds);

    /**
	 * Get only all master/Auditorium title objects of specified titleIds.
	 * Doesn't include trans mezzes if found in a title
	 * 
	 * @param allcopiesId
	 * @return tiles
	 */
    List<Title> getTitleCopies(Long allcopiesId);

    /**
     * Find ids related to site
     * 
     * @param expNode
     * @param siteIds
     * @param siteType
     */
    List<Long> getSiteTitleIds(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);

    /**
     * Find titles related to site
     * 
     * @param expNode
     * @param siteIds
     * @param siteType
     * @return
     */
    List<Title> getSiteTitle(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);

    /**
     * Searches target site for all titles
     * 
     * If titleIds are is provided - filtered universe is not searched.
     * 
     * @param filter
     * @param searchColumns
     * @param siteIds
     * @param siteType
     * @param titleIds
     * @return list of ids matching search criteria and existing on specified site
     */
    TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns, Collection<Integer> siteIds, SiteType siteType, List<Long> titleIds);

    /**
     * The name is spelled geAllTitlesIds both here and in the remote interface. The two must stay
     * identical for classes implementing both.
     */
    List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType);

    /**
     * If titleIds are is provided - filtered universe does not included.
     * 
     * @param filter
     * @param titleIds
     * @return
     */
    Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> titleIds);

    /**
     * The remote interface describes criteriaMode as master or series. Callers must handle
     * InvalidSrchException.
     */
    TitleSearchResult getTitlesQuickSearch(String quickSearchExpr, List<Long> titleIds, PagingInfo pagingInfo, SortingInfo sortingInfo, List<SearchColumn> searchColumns, CriteriaMode criteriaMode) throws InvalidSrchException;

    /**
     * Find search results for the query
     * @param quickSearchExpr    query
     * @param titleIds        result limitation
     * @param pagingInfo    paging
     * @param sortingInfo    sorting
     * @param searchColumns    columns configuration (for dynamic search columns)
     * @param siteType
     * @param siteId
     * @param externalBusinessId
     * @return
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
	 * @param filter
	 * @param titleIds
	 * @return count
	 */
    long getTitleCount(TitleFilter filter, List<Long> titleIds);

    
    /**
     * This name has a lowercase "from", unlike getMasterTitleIdsFromES. Its geoFarmId overload
     * keeps the same spelling.
     */
    public List<Long> getSiteTitleIdsfromES(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType);
    
    /**
     * Overloaded below with a geoFarmId parameter that exists only in this local interface.
     */
    public List<Long> getMasterTitleIdsFromES(ExpNode expNode);

    /**
         * Quick search with additional filters specified in TitleFilter 
         * @param quickSearchExpr
         * @param filter
         * @param titleIds
         * @param searchColumns
         * @return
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
    public boolean isSharedFilePathAllcopies(final String titleFilePath, final Long titleId, final CriteriaMode accessType);
    
    /**
     * This overload takes no accessType and a Long titleId, and it is local only. The remote
     * interface offers just the three-argument form, with a primitive long.
     */
    public boolean isSharedFilePathAllcopies(final String titleFilePath, final Long titleId);
    
    
    /**
     * geoFarmId is an Integer, so null can be passed. Neither geoFarmId overload has a remote
     * counterpart.
     */
    public List<Long> getMasterTitleIdsFromES(ExpNode expNode, Integer geoFarmId);
    
    public List<Long> getSiteTitleIdsfromES(ExpNode expNode, Collection<Integer> siteIds, SiteType siteType, Integer geoFarmId);

}
