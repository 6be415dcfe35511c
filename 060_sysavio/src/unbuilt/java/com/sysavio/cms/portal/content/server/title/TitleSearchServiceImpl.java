/*
 * Serves title searches from the client: after a permission check it gets the user's partner ids,
 * turns the client's columns into search columns, runs either a quick text search or a full filter
 * search, and maps each result row back to client fields by column position. Asset details for one
 * title come from the asset info provider and are pruned to assets that can be reached from a root
 * asset. Excel export is handed to one export service that every instance shares through a static
 * field.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.server.search.export.TitleSearchExportService;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.title.search.entities.UnathorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.search.AssetInfoProvider;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;

import java.util.ArrayList;
import java.util.List;

public class TitleSearchServiceImpl implements TitleSearchService, NeptuneRemoteService{
	/**
	 * Looked up once, when the instance is built, and used by every search call on it.
	 */
	private ITitleSearchService searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
    private AssetInfoProvider assetInfoProvider = new AssetInfoProvider();
	private static TitleSearchExportService tses = TitleSearchExportService.getInstance();
	
	@Override
	public String getRelativePath() {
		return "service/content/titleSearchService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public UISearchResult getTitles(UITitleFilter titleFilter,
			List<UiColumn> columns) throws NeptuneException {
		// The permission check runs before the partner lookup or any search work.
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<String> partnerIds = null;
		try {
			// A user with no partner mapping gets NoPartnersException in place of
			// UnathorizedUserException.
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
		} catch (UnathorizedUserException e1) {
			throw new NoPartnersException();
		}
		// Both search paths get the same column list, and its order decides how row values are
		// read back below.
		List<SearchColumn> searchColumns = convertSeachColumns(columns);
		List<UISearchResultRec> uiTitles = new ArrayList<UISearchResultRec>();
		boolean includeCount = titleFilter.isCountIncluded();
		TitleSearchResult searchResults = null;
		UiTitleFilterService utfs = new UiTitleFilterService();
		// A quick-search root node picks the text search. Any other root node is converted into a
		// full TitleFilter.
		if(titleFilter.getRootNode() instanceof UITitleFilterQuickSearch){
			// The client criteria mode is mapped by constant name, so both enums must share names
			// or valueOf throws IllegalArgumentException.
			CriteriaMode cm = CriteriaMode.valueOf(titleFilter.getCriteriaMode().name());
			String search = ((UITitleFilterQuickSearch) titleFilter.getRootNode()).getSearchText();
			PagingInfo pageInfo = new PagingInfo(titleFilter.getPageInfo().getStartIndex(),titleFilter.getPageInfo().getMaxCount());
			SortingInfo sInfo = utfs.convertSortInfo(titleFilter.getSortInfo());
			try{
				searchResults = searchService.getTitlesQuickSearch(search, partnerIds, pageInfo, sInfo, searchColumns, cm);
			}catch(Exception e){
				// Any failure of the quick search reaches the client as this one exception type,
				// without its cause.
				throw new UiInvalidQwikSrchException();
			}
		}else{
			TitleFilter filter = new TitleFilter();
			utfs.convertTitleFilter(filter, titleFilter);
			// Only this path passes the count flag. The quick search path does not use it.
			searchResults = searchService.getSearchResults(filter, partnerIds, searchColumns, includeCount);
		}
		int count = searchResults.getCount();
		
		
		for(TitleSearchResult.SearchRow row : searchResults.getRows()){
			List<UiField> fields = new ArrayList<UiField>();
			// Values are matched to columns by index, so each row needs at least columns.size()
			// values in the same order as the columns.
			for(int i = 0; i < columns.size(); i++){
				UiColumn uiCol = columns.get(i);
				String value = row.getFields().get(i);
				// Asset columns also carry their section name.
				if (uiCol.getFieldType().equals(UIFieldType.ASSET))
					fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(),uiCol.getDisplayName(), value));
				else
					fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
			}
			UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields);
			uiTitles.add(uiObj);
		}
		return new UISearchResult(count, uiTitles, searchResults.hasMoreResults());
	}
	
	/**
	 * Convert UiColumns to SearchColumns
	 * @param uiColumns List of UIColumns
	 * @return converted List of SearchColumn
	 */
	public static List<SearchColumn> convertSeachColumns(List<UiColumn> uiColumns){
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		for(UiColumn uiCol: uiColumns){
			SearchColumn sc = new SearchColumn(uiCol.getSectionName(), 
				uiCol.getName(), 
				FieldType.valueOf(uiCol.getFieldType().name()), 
				uiCol.getDataType().name(), 
				uiCol.isMultiValued());
			if(uiCol.isQuickInfoField())
				sc.setQuickInfoField(true);
			result.add(sc);
		}
		return result;
	}

	@Override
	public String performExortToExcel(UITitleFilter titleFilter,
			List<UiColumn> columns) throws NeptuneException {
		// Only the value from addEntry is returned. No search runs in this call.
		return tses.addEntry(titleFilter,columns);
	}
	
	@Override
	@Transactional
	public List<UiAsset> getAssetInfo(Long titleId, List<UiColumn> columns) throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		List<UiAsset> results = new ArrayList<UiAsset>();
		List<SearchColumn> searchColumns = convertSeachColumns(columns);
		
		List<AssetSearchInfo> searchResults = assetInfoProvider.getAssetInfo(titleId, searchColumns);
		// Assets are pruned before mapping, so a dropped asset yields no UiAsset.
		searchResults = filterDeletedAssets(searchResults);
		for (AssetSearchInfo asi : searchResults){
			List<UiField> fields = new ArrayList<UiField>();
			for (UiColumn col : columns){
				// Only asset-type columns produce fields here, and the other columns are skipped.
				if (col.getFieldType().equals(UIFieldType.ASSET)){
					String xpath = col.getName();
					String displayName = col.getDisplayName();
					// A column missing from the metadata map gives a field with a null value.
					String value = (String)asi.getMetaDataFields().get(col.getName());
					fields.add(new UiField(xpath,displayName,value));
				}
			}
			results.add(new UiAsset(asi.getAssetId(),asi.getAssetType(),fields));
		}
		
		return results;
	}
	
	/**
	 * Keeps only the assets that are roots or whose owning asset is itself kept,
	 * so assets whose parent is missing from the list are dropped.
	 */
	private List<AssetSearchInfo> filterDeletedAssets(List<AssetSearchInfo> asiList){
		// Repeats passes until one adds nothing. For example, with A as a root (owner 0), B owned
		// by A, C owned by B and D owned by 99, which is absent, the passes keep A, B and C and
		// drop D. If children come before their parents in the list, each pass may add only one
		// level, so n assets can take up to n passes.
		List<AssetSearchInfo> filteredAssets = new ArrayList<AssetSearchInfo>();
		List<AssetSearchInfo> asiTempList = new ArrayList<AssetSearchInfo>();
		asiTempList.addAll(asiList);
		boolean added = true;
		while (added){
			added = false;
			// Assets already kept are removed from the working list, so each pass scans only the
			// ones still undecided.
			for (AssetSearchInfo asi : filteredAssets){
				asiTempList.remove(asi);
			}
			for (AssetSearchInfo asi : asiTempList){
				// An asset kept earlier in the same pass can already serve as a parent for the
				// assets after it.
				if (!filteredAssets.contains(asi) && hasParent(asi,filteredAssets)){
					filteredAssets.add(asi);
					added = true;
				}
			}
		}
		return filteredAssets;
	}
	
	private boolean hasParent(AssetSearchInfo asi, List<AssetSearchInfo> filteredAssets){
		boolean hasParent = false;
		// An owning asset id of 0 marks a root, and a root is always kept.
		if(asi.getOwningAssetId() != 0){
			for (AssetSearchInfo  filteredAsi : filteredAssets){
				if (asi.getOwningAssetId() == filteredAsi.getAssetId()){
					hasParent = true;
					break;
				}
			}
		}else{
			hasParent = true;
		}
		return hasParent;
	}
}
