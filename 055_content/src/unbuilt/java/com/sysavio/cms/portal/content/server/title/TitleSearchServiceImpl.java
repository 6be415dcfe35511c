package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchSettingsUtil;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UIAVIMatchItem;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.content.server.search.export.TitleSearchExportService;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearchListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.util.UiColumnValueHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.search.AssetInfoProvider;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.EJBException;

import org.apache.log4j.Logger;

/**
 * @see TitleSearchService
 */
public class TitleSearchServiceImpl implements TitleSearchService, NeptuneRemoteService 
{
	private static final Logger logger = Logger.getLogger(TitleSearchServiceImpl.class);
	
	private ITitleSearchService searchService;
	private ISitesCacheService sitesCacheService;
	private IContentClassService contentClassService;
	private AssetInfoProvider assetInfoProvider;

	/**
	 * Instance of TitleSearchExportService
	 */
	private static TitleSearchExportService tses = TitleSearchExportService.getInstance();
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath() 
	{
		return "service/content/titleSearchService";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() 
	{
		return this.getClass();
	}
	
	/**
	 * Get the search service and perform a CMS title search
	 * 
	 * @param titleFilter {@link UITitleFilter}
	 * @param columns {@link List} of {@link UiColumn}
	 * @return {@link UISearchResult}
	 * @throws NeptuneException
	 */
	@Override
	public UISearchResult getTitles(UITitleFilter titleFilter, List<UiColumn> columns) throws NeptuneException
	{
		// The view permission is checked before any partner lookup or search.
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Integer> partnerIds = null;
		
		try
		{
			// A user with no partners gets NoPartnersException, and no search runs.
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
		} 
		catch (UnauthorizedUserException e) 
		{
			logger.error(e);
			throw new NoPartnersException();
		}		
		
		List<SearchColumn> searchColumns = convertSearchColumns(columns);
		List<UISearchResultRec> uiTitles = new ArrayList<UISearchResultRec>();
		
		// Converts the UI filter and sort info for the service call.
		
		UiTitleFilterService utfs = new UiTitleFilterService();
		
		TitleSearchResult searchResults = null;
		
		// The root node type picks the search. A plain quick search gets explicit paging, sorting
		// and criteria mode. The list-node quick search and the full filter search get everything
		// from the converted TitleFilter.
		if( titleFilter.getRootNode() instanceof UITitleFilterQuickSearch )
		{
			// Any criteria mode other than SERIES or SITE searches in MASTER mode.
			CriteriaMode criteriaMode = CriteriaMode.MASTER;
			switch (titleFilter.getCriteriaMode())
			{
			case SERIES:
				criteriaMode = CriteriaMode.SERIES;
				break;
			case SITE:
				criteriaMode = CriteriaMode.SITE;
				break;
			default:
				criteriaMode = CriteriaMode.MASTER;
				break;
			}

			String searchText =((UITitleFilterQuickSearch)titleFilter.getRootNode()).getSearchText();
			PagingInfo pagingInfo = new PagingInfo(titleFilter.getPageInfo().getStartIndex(), titleFilter.getPageInfo().getMaxCount());
			SortingInfo sInfo = utfs.convertSortInfo(titleFilter.getSortInfo());
			try 
			{
				searchResults = getSearchService().getTitlesQuickSearch(searchText,partnerIds,pagingInfo,sInfo,searchColumns,criteriaMode);
			}
			catch (Exception ex)
			{
				logger.error(ex);
				// Every failure of the search call reaches the client as
				// UiInvalidQwikSrchException, carrying the original message.
				throw new UiInvalidQwikSrchException(ex.getMessage());
			}
		}
		else if(titleFilter.getRootNode() instanceof UITitleFilterQuickSearchListNode )
		{
			TitleFilter filter = new TitleFilter();
			utfs.convertTitleFilter(filter, titleFilter);
			String searchText =((UITitleFilterQuickSearchListNode)titleFilter.getRootNode()).getSearchText();
			try 
			{
				searchResults = getSearchService().getTitlesQuickSearchWithAdditionalFilters(searchText, filter,partnerIds, searchColumns);
			} 
			catch (Exception ex)
			{
				logger.error(ex);
				throw new UiInvalidQwikSrchException(ex.getMessage());
			}
		}
		else
		{
			TitleFilter filter = new TitleFilter();
			utfs.convertTitleFilter(filter, titleFilter);
			try 
			{
				searchResults = getSearchService().getSearchResults(filter,partnerIds, searchColumns);
			}
			catch (EJBException ejbex)
			{
				logger.error(ejbex);
				// For an EJBException the message shown comes from its wrapped cause, or from the
				// wrapper when there is no cause.
				throw new UiInvalidQwikSrchException(ejbex.getCause() != null ? ejbex.getCause().getMessage() : ejbex.getMessage());
			}
			catch (Exception ex)
			{
				logger.error(ex);
				throw new UiInvalidQwikSrchException(ex.getMessage());
			}
		}
		// Grab the total count for the query
		long count = searchResults.getCount();
		
		// Convert the search results to ui parts
		
		Long offerContentClassId = null;
		// A failed offer-class lookup is only logged. The search still returns, with no row
		// flagged as an offer.
		try {
			offerContentClassId = getContentClassService().getOfferContentClassId();
		} catch (ContentClassPersistenceException e) {
			logger.error(e);
		}
		
		
		for (TitleSearchResult.SearchRow row : searchResults.getRows()) 
		{
			List<UiField> fields = new ArrayList<UiField>();
			Long contentClassId = 0L;
			// Row values are read by position, so the result's i-th column set must follow the
			// same order as columns.
			for (int i = 0; i < columns.size(); i++) 
			{
				UiColumn uiCol = columns.get(i);
	
				String value = UiColumnValueHelper.processColumnValue(uiCol.getDataType().toString(), row.getCSVs(i));
				if(uiCol.getFieldType().equals(UIFieldType.ASSET))
				{
					fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value));
				}
				else if(uiCol.getFieldType().equals(UIFieldType.SITE) && "distributionSiteId".equals(uiCol.getName()))
				{
					// the site column carries both the site id and the resolved site name
					String siteName = getSiteName(value);
					fields.add(new UiField("SiteID", "SiteID", value));
					fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), siteName));
				}
				else
				{
					fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
				}
				
				// The content class id is parsed from the formatted value of the column named
				// contentClassId. A row without that column keeps 0.
				if ("contentClassId".equals(uiCol.getName())){
					contentClassId = Long.parseLong(value);
				}
			}
			// Offer rows are those whose content class matches the offer class looked up once per
			// search.
			boolean isOffer = contentClassId.equals(offerContentClassId);
			UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields, isOffer);
			
			// Match items are copied only when the row has some; otherwise the record keeps
			// whatever UISearchResultRec sets by default.
			if(row.getAviMatchItems() != null && !row.getAviMatchItems().isEmpty())
			uiObj.setAviMatchItems(row.getAviMatchItems().stream()
					.map(m -> new UIAVIMatchItem(m.getStartTime(),m.getType(),m.getText(),m.getExactText())).collect(Collectors.toList()));
			
			uiTitles.add(uiObj);
		}
	
		// The total count is narrowed to int for the UI result.
		return new UISearchResult((int) count, uiTitles, searchResults.hasMoreResults());
	}
	
	/**
	 * Gets site name by id, with caching
	 * @param value site id to compare with
	 * @return site name
	 */
	private String getSiteName(String value)
	{
		String siteName = null;
		try
		{
			// Site ids arrive as text and are parsed before the cached lookup. A parse or lookup
			// failure is logged and gives null.
			siteName = getSiteCacheService().getSite(Integer.valueOf(value)).getName();
		}
		catch(Exception e)
		{
			logger.error("ERROR: "+ e);
		}
		
		return siteName;
	}
	
	/**
	 * Converts column information from UI to search form, mapping the status update time to the site specific key
	 * @param uiColumns {@link List} of {@link UiColumn}
	 * @param siteId site the status update time belongs to
	 * @return {@link List} of {@link SearchColumn}
	 */
	public static List<SearchColumn> convertSearchColumns(List<UiColumn> uiColumns, int siteId)
	{
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		
		for (UiColumn uiCol : uiColumns) 
		{
			String colName = uiCol.getName();
			
			// The generic statusUpdateTime column is swapped for the key of the given site, so
			// status time sorts and shows per site.
			if(("statusUpdateTime").equals(colName))
				colName = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteId);
			
			// The UI field type maps to FieldType by enum name, so both enums must keep matching
			// constant names.
			SearchColumn sc = new SearchColumn(uiCol.getSectionName(), colName,
					FieldType.valueOf(uiCol.getFieldType().name()), uiCol.getDataType().name(), uiCol.isMultiValued());
			
			if (uiCol.isQuickInfoField()) 
			{
				sc.setQuickInfoField(true);
			}
			
			result.add(sc);
		}
		
		return result;
	}
	
	/**
	 * Converts the {@link List} of {@link UiColumn} to {@link List} of {@link SearchColumn}
	 * 
	 * @param uiColumns {@link List} of {@link UiColumn}
	 * @return {@link List} of {@link SearchColumn}
	 */
	public static List<SearchColumn> convertSearchColumns(List<UiColumn> uiColumns) 
	{
		List<SearchColumn> result = new ArrayList<SearchColumn>(uiColumns.size());
		
		for (UiColumn uiCol : uiColumns) 
		{
			// Same mapping as the site overload, but column names pass through unchanged.
			SearchColumn sc = new SearchColumn(uiCol.getSectionName(), uiCol.getName(),
							FieldType.valueOf(uiCol.getFieldType().name()), 
							uiCol.getDataType().name(), uiCol.isMultiValued());
			
			if (uiCol.isQuickInfoField()) 
			{
				sc.setQuickInfoField(true);
			}
			result.add(sc);
		}
		
		return result;
	}
	
	/**
	 * Exports the current search results to Excel
	 * 
	 * @see TitleSearchService#performExportToExcel(UITitleFilter, List)
	 */
	@Override
	public String performExportToExcel(UITitleFilter titleFilter, List<UiColumn> columns) throws NeptuneException {		
		// Export is handed to the shared export service, and its return value goes back to the
		// client unchanged.
		return tses.addEntryForTileSearch(titleFilter, columns);
	}
	
	/**
	 * Exports the current search results to Excel
	 * 
	 * @see TitleSearchService#performExportSiteTitleToExcel(UITitleFilter, List, UISiteType, Integer, String)
	 */
	@Override
	public String performExportSiteTitleToExcel(UITitleFilter titleFilter, List<UiColumn> columns, UISiteType siteType, Integer siteId, String siteStatus) throws NeptuneException
	{	
		return tses.addEntryForSiteTileSearch(titleFilter, columns, siteType, siteId, siteStatus);
	}
	
	@Override
	public Integer getMaxResultWindow(String indexName) {
		return  ElasticSearchSettingsUtil.getIndexMaxResultWindow(indexName);
	}

	/**
	 * Gets the non-deleted assets of a title with the asset columns filled in
	 * 
	 * @param titleId id of the title
	 * @param columns {@link List} of {@link UiColumn}
	 * @return {@link List} of {@link UiAsset}
	 * @throws NeptuneException
	 */
	@Override
    @Transactional
    public List<UiAsset> getAssetInfo(Long titleId, List<UiColumn> columns) throws NeptuneException
    {
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		List<UiAsset> results = new ArrayList<>();
		List<SearchColumn> searchColumns = TitleSearchServiceImpl.convertSearchColumns(columns);
		
		List<AssetSearchInfo> searchResults = getAssetInfoProvider().getAssetInfo(titleId, searchColumns);
		// Assets whose owner chain is broken are dropped before conversion.
		searchResults = filterDeletedAssets(searchResults);
		
		for (AssetSearchInfo asi : searchResults)
		{
			List<UiField> fields = new ArrayList<>();
			for (UiColumn col : columns) 
			{
				// Only asset-type columns become fields. Values are looked up by column name in
				// the asset's metadata.
				if(col.getFieldType().equals(UIFieldType.ASSET))
				{
					String xpath = col.getName();
					String displayName = col.getDisplayName();
					String value = asi.getMetaDataFields().get(col.getName());
					fields.add(new UiField(xpath, displayName, value));
				}
			}			
			results.add(new UiAsset(asi.getAssetId(), asi.getAssetType(), fields));
		}
		
	    return results;
    }
	
	/**
	 * Keeps only the assets whose chain of owning assets is fully present in the list
	 * 
	 * @param asiList assets to filter
	 * @return the reachable assets
	 */
	private List<AssetSearchInfo> filterDeletedAssets(List<AssetSearchInfo> asiList)
	{
		// An asset is kept only once its owner has been kept, so passes repeat until one adds
		// nothing. Assets whose owner is missing never get in, and neither do their descendants.
		// Example: list order C(owner B), B(owner A), A(root). Pass 1 keeps A, pass 2 keeps B,
		// pass 3 keeps C, and pass 4 adds nothing and stops.
		List<AssetSearchInfo> filteredAssets = new ArrayList<>();
		List<AssetSearchInfo> asiTempList = new ArrayList<>();
		asiTempList.addAll(asiList);
		boolean added = true;
		while (added)
		{
			added = false;
			// Already kept assets are dropped from the working list, so each pass only retests the
			// rest.
			for (AssetSearchInfo asi : filteredAssets)
				asiTempList.remove(asi);
			for (AssetSearchInfo asi : asiTempList)
			{
				if (!filteredAssets.contains(asi) && hasParent(asi, filteredAssets))
				{
					filteredAssets.add(asi);
					added = true;
				}
			}		
		}
		return filteredAssets;		
	}
	
	/**
	 * Checks whether the owning asset is among the already accepted assets; root assets always qualify
	 * 
	 * @param asi asset to check
	 * @param filteredAssets already accepted assets
	 * @return true if the asset is a root asset or its owner was accepted
	 */
	private boolean hasParent(AssetSearchInfo asi, List<AssetSearchInfo> filteredAssets)
	{
		// An owning asset id of 0 marks a root asset, which always qualifies.
		if (asi.getOwningAssetId() != 0)
		{
			for (AssetSearchInfo fa : filteredAssets)
			{
				if (asi.getOwningAssetId() == fa.getAssetId())
					return true;
			}			
			return false;
		}
		return true;
	}
	
	/**
	 * Get the local service's proxy interface with a lazy load
	 * 
	 * @return {@link ITitleSearchService}
	 */
	private ITitleSearchService getSearchService() 
	{
		// The proxy is looked up on first use and then reused by this instance.
		if (searchService == null) 
		{
			searchService = InjectionUtil.<ITitleSearchService> injectInstance(
					"cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		}
		return searchService;
	}
	
	private ISitesCacheService getSiteCacheService() 
	{
		if (sitesCacheService == null) 
		{
			sitesCacheService = InjectionUtil.<ISitesCacheService> injectInstance(
					"cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
		}
		return sitesCacheService;
	}
	
	/**
	 * Get the local service's proxy interface with a lazy load
	 * 
	 * @return IContentClassService
	 */
	private IContentClassService getContentClassService() 
	{
		if (contentClassService == null) 
		{
			contentClassService = InjectionUtil.<IContentClassService> injectInstance(
					"cms/ContentClassService/local", IContentClassService.class);
		}
		return contentClassService;
	}
	
	
	/**
	 * @return the assetInfoProvider
	 */
	private AssetInfoProvider getAssetInfoProvider()
	{
		if (assetInfoProvider == null)
		{
			// The provider is created on first use and then reused by this instance.
			assetInfoProvider = TitleSearchWorkFactory.createAssetInfoProvider();
		}
		return assetInfoProvider;
	}	
}
