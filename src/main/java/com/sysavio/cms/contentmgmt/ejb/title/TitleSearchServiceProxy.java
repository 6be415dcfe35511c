/*
 * Forwards each ITitleSearchService call to whichever implementation the service registry holds at
 * the moment of the call. The class declares no fields, and getService repeats the lookup on every
 * call. No call order is needed, and two successive calls may reach different implementations if
 * the registration changes between them. Results, whether lists, maps, counts or flags, are handed
 * back without wrapping or conversion. Only the three quick-search methods declare the checked
 * InvalidSrchException.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Stateless bean exposing ITitleSearchService as a local EJB view. Each method passes its
 * arguments unchanged to the registered implementation and returns that result as is. Behaviour on
 * null or empty input, or on failure, is therefore whatever that implementation does.
 */
@Local(ITitleSearchService.class)
@Stateless
public class TitleSearchServiceProxy extends
	ServiceProxy<ITitleSearchService> implements ITitleSearchService {

    /**
     * Returns whole Title entities. getTitleIds takes the same kind of ExpNode condition but
     * yields only ids, through a separate service method.
     */
    @Override
    public List<Title> search(ExpNode condition) {
	return getService().search(condition);
    }

    /**
     * Like getTitleIds, this returns ids for an ExpNode condition, but it reaches a different
     * service method, so the two results need not match.
     */
    @Override
    public List<Long> getTitleIdsIncludeAllcopies(ExpNode condition) {
	return getService().getTitleIdsIncludeAllcopies(condition);
    }

    @Override
    protected ITitleSearchService getService() {
	// The registry lookup runs on every call instead of being held in a field. A pooled instance
	// therefore always reaches whatever implementation is registered at call time. The cast fails
	// with ClassCastException if the registered object is not an ITitleSearchService.
	return ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    }

    /**
     * The partner ids here are a List of Long. geAllTitlesIds and the site methods take a
     * Collection of Integer instead, and nothing in this class converts between the two forms.
     */
    @Override
    public TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> partnerIds,
	    PagingInfo paging, SortingInfo sorting,
	    List<SearchColumn> outputColumns, CriteriaMode criteriaMode) throws InvalidSrchException {
	// InvalidSrchException from the service reaches the caller unchanged; it is neither caught nor
	// wrapped here.
	return getService().getTitlesQuickSearch(searchText, partnerIds, paging, sorting, outputColumns, criteriaMode);
    }

    @Override
    public boolean checkExistenceIncludeAllcopies(ExpNode condition) {
        return  getService().checkExistenceIncludeAllcopies(condition);
    }
    
    /**
     * The partner ids and site type go to the service as given. A caller holding Long partner ids
     * must convert them to Integer before calling.
     */
    @Override
    public List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> partnerIds, SiteType siteType){
    return  getService().geAllTitlesIds(filter, partnerIds, siteType);
    }

    @Override
    public TitleSearchResult getSearchResults(TitleFilter filter, List<Long> siteIds, List<SearchColumn> columns) {
        return getService().getSearchResults(filter, siteIds, columns);
    }
    
    /**
     * Deprecated but still forwarded like the other methods, so existing callers keep working.
     */
    @Deprecated
    @Override
    public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds, List<SearchColumn> columns) {
        return getService().getMasterTitleSearchResults(titleIds, columns);
    }
    
    @Override
    public TitleSearchResult getTitleSearchResults(List<Long> titleIds, List<SearchColumn> columns, CriteriaMode criteriaMode) {
        return getService().getTitleSearchResults(titleIds, columns, criteriaMode);
    }

    /**
     * The three site lookups share one argument shape. This one returns Title entities, while
     * getSiteTitleIds and getSiteTitleIdsfromES return ids, and each reaches its own service
     * method.
     */
    @Override
    public List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
	return getService().getSiteTitle(condition, siteIds, siteType);
    }
    
    @Override
    public List<Long> getSiteTitleIds(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return getService().getSiteTitleIds(condition, siteIds, siteType);
    }

    @Override
    public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
        return getService().getSiteTitleIdsfromES(condition, siteIds, siteType);
    }
    
    /**
     * This overload takes a TitleFilter and output columns and returns a TitleSearchResult, not
     * the bare id list the ExpNode form returns.
     */
    @Override
    public TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> columns, Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds) {
	return getService().getSiteTitleIds(filter, columns, siteIds, siteType, partnerIds);
    }
    
    /**
     * The master id is a boxed Long, so a null id reaches the service unchanged.
     */
    @Override
    public List<Title> getTitleCopies(Long masterTitleId) {
        return getService().getTitleCopies(masterTitleId);
    }
    
    @Override
    public List<Long> getTitleIds(ExpNode condition) {
        return getService().getTitleIds(condition);
    }
    
    @Override
    public List<Title> getTitles(List<Long> titleIds) {
        return getService().getTitles(titleIds);
    }
    
    /**
     * Unlike the numeric partner ids taken elsewhere, the partner id here is a String and is
     * passed on as text.
     */
    @Override
    public List<FileSearchResult> findAssetWithFileName(String fileName,
            String servicePartnerId) {
        return getService().findAssetWithFileName(fileName, servicePartnerId);
    }
    
    @Override
    public List<String> findFieldMatchingCriteria(SearchColumn column,
            ExpNode criteria) {
        return getService().findFieldMatchingCriteria(column, criteria);
    }
    
    @Override
    public List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions) {
        return getService().getSeriesInfos(seasonConditions);
    }
    
    /**
     * Adds filterType, filterId and filterStatus to the plain quick-search arguments but drops
     * criteriaMode. The boxed Integer filters let null through to the service.
     */
    @Override
    public TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo paging, SortingInfo sorting, List<SearchColumn> outputColumns,
            SiteType filterType, Integer filterId, Integer filterStatus) throws InvalidSrchException {
        return getService().getTargetedTitlesQuickSearch(searchText, partnerIds, paging, sorting, outputColumns, filterType, filterId, filterStatus);
    }

    /**
     * Returns one primitive long total for the filter and partner ids.
     */
    @Override
    public long getTitleCount(TitleFilter filter, List<Long> partnerIds) { 
        return getService().getTitleCount(filter, partnerIds);
    }
    
    /**
     * Takes the same filter and partner ids as getTitleCount but returns a map of Long to Long
     * rather than a single total.
     */
    @Override
    public Map<Long,Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) { 
        return getService().getCountBySite(filter, partnerIds);
    }

    /**
     * This one-argument form and the overload that adds geoFarmId reach separate service
     * overloads. Nothing here supplies a default geoFarmId.
     */
    @Override
    public List<Long> getMasterTitleIdsFromES(ExpNode condition) {
	    return getService().getMasterTitleIdsFromES(condition);
    }
    
    /**
     * Unlike the other quick searches, this one takes a TitleFilter and has no paging or sorting
     * arguments.
     */
    @Override
    public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, TitleFilter filter, List<Long> partnerIds, List<SearchColumn> outputColumns) throws InvalidSrchException {
	// Same pass-through as the other quick searches: an InvalidSrchException is not caught here.
	return getService().getTitlesQuickSearchWithAdditionalFilters(searchText, filter, partnerIds, outputColumns);
    }
    
    /**
     * Both overloads are forwarded separately. The two-argument form does not pick a criteriaMode
     * here, so that choice rests with the service.
     */
    @Override
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId,
            CriteriaMode criteriaMode) {
        return getService().isSharedFilePathAllcopies(filePath, titleId, criteriaMode);
    }

    @Override
    public boolean isSharedFilePathAllcopies(String filePath, Long titleId) {
        return getService().isSharedFilePathAllcopies(filePath, titleId);
    }

    /**
     * The boxed geoFarmId reaches the service as given, null included.
     */
    @Override
    public List<Long> getMasterTitleIdsFromES(ExpNode condition, Integer geoFarmId) {
        return getService().getMasterTitleIdsFromES(condition, geoFarmId);
    }

    /**
     * Same as the three-argument getSiteTitleIdsfromES plus a boxed geoFarmId, which is forwarded
     * to the matching service overload.
     */
    @Override
    public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType, Integer geoFarmId) {
        return getService().getSiteTitleIdsfromES(condition, siteIds, siteType, geoFarmId);
    }
}
