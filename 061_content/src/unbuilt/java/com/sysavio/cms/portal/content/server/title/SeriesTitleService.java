package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.model.series.UISeasonListItem;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.content.server.title.series.EpisodeSearchFieldProvider;
import com.sysavio.cms.portal.content.server.title.series.SeriesFieldsBuilder;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.TitleSearchPropertiesProvider;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;

import java.util.ArrayList;
import java.util.List;

public class SeriesTitleService implements ISeriesTitleService, NeptuneRemoteService
	{

	private final ITitleSearchService searchService;
	private final ITitleManager titleManagerService;
	private final ISiteManager siteManager;
	private final ITitleCopyService titleCopyService;
	private final IContentClassService ccService;

	public SeriesTitleService()
		{

		searchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);

		titleManagerService = ServiceLocator.getService("TitleManagerProxy", ITitleManager.class);
		siteManager = ServiceLocator.getService("SiteManager", ISiteManager.class);
		titleCopyService = ServiceLocator.getService("TitleCopyServiceProxy", ITitleCopyService.class);
		ccService = ServiceLocator.getService("ContentClassService", IContentClassService.class);
		}

	@Override
	public String getRelativePath()
		{
		return "service/content/title/ISeriesTitleService";
		}

	@Override
	public Class<?> getServiceImplementation()
		{

		return this.getClass();
		}

	/**
	 * Gets the searchable columns for Episode Type Titles
	 * 
	 * @return ArrayList
	 * @throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
	 */
	@Override
	public List<UiColumn> getEpisodeSearchColumns() throws NeptuneException
		{

		List<UiColumn> assetColumns = EpisodeSearchFieldProvider.getInstance().getColumnInfos();
		List<UiColumn> columns = new ArrayList<UiColumn>();
		columns.add(EpisodeSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		return columns;

		}

	/**
	 * returns the list of episode titles for a series and season.
	 *
	 * @param seriesDocumentId series id that the titles should be attached to.
	 * @param seasonAssetId season id for the above series. THis can be null if the episodes are NOT associated to a season.
	 * @return UISearchResult The resulting episode titles that belong to the series , season.
	 */
	@Override
	@Transactional
	public UISearchResult getEpisodeTitles(Long seriesDocumentId, Long seasonAssetId) throws NeptuneException
		{
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		List<UISearchResultRec> uiTitles = new ArrayList<UISearchResultRec>();
		final String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<String> partnerIds;
		try
			{
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
			}
		catch (UnauthorizedUserException e)
			{
			throw new NoPartnersException();
			}
		if (seriesDocumentId == null)
			{
			//incorrect invocation. Return an empty list.
			return new UISearchResult(uiTitles.size(), uiTitles, false);
			}
		final List<UiColumn> assetColumns = EpisodeSearchFieldProvider.getInstance().getColumnInfos();
		final List<UiColumn> columns = new ArrayList<UiColumn>();
		columns.add(EpisodeSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		//Convert the new Column list from UI module to the the one used by the search engine
		final List<SearchColumn> searchColumns = convertSeachColumns(columns);
		TitleFilter filter = new TitleFilter();
		final int maxRecord = TitleSearchPropertiesProvider.getMaxTitlesFetchSize();
		final PagingInfo pagingInfo = new PagingInfo(0, maxRecord);
		filter.setPageInfo(pagingInfo);
		//Construct the Query Expression
		filter.setRootNode(buildConditions(seriesDocumentId, seasonAssetId));
		//Perform the Search
		final TitleSearchResult results = searchService.getSearchResults(filter, partnerIds, searchColumns);
		final List<SearchRow> searchResults = results.getRows();
		//Process the Search Result to return only the required columns
		for (SearchRow row : searchResults){
			List<UiField> fields = new ArrayList<UiField>();
			for(int i=0;i<columns.size();i++){
				UiColumn uiCol = columns.get(i);
				final String value = row.getFirstValueAsString(i);
				if(uiCol.getFieldType().equals(UIFieldType.ASSET)){
					fields.add(new  UiField(uiCol.getName(),uiCol.getSectionName(),uiCol.getDisplayName(),value));
				}
				else{
					fields.add(new  UiField(uiCol.getName(),uiCol.getDisplayName(),value));	
				}
				
			}
			
			UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields);
			uiTitles.add(uiObj);
		}
		UISearchResult srchRes = new UISearchResult(uiTitles.size(), uiTitles, false);
		return srchRes;

		}

	@Override
	@Transactional
	public UISeriesInfo getSeriesTitleInfos(Long episodeTitleId) throws NeptuneException
		{
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		try
			{
			final Title episodeTitle = this.titleManagerService.get(episodeTitleId);
			final UISeriesInfo seriesInfo = new UISeriesInfo();
			Group rootAsset = (Group) episodeTitle.getAsset();
			seriesInfo.associatedSeriesDocId = rootAsset.getSeriesDocumentId() == null ? null : rootAsset.getSeriesDocumentId() + "";
			seriesInfo.associatedSeasonAssetId = rootAsset.getSeasonAssetId() == null ? null : rootAsset.getSeasonAssetId() + "";
			SeriesFieldsBuilder builder = SeriesFieldsBuilder.getInstance();
			seriesInfo.seriesList = builder.getSeriesList(episodeTitle.getPartnerId());
			if (seriesInfo.associatedSeriesDocId != null)//it is associated to a series
				{
				seriesInfo.seasonList = builder.getSeasonList(seriesInfo.associatedSeriesDocId);
				}
			UITitleBuilder titleBuilder = new UITitleBuilder(siteManager, titleCopyService);
			UITitleOverview titleOverView = titleBuilder.buildUITitleOverview(episodeTitle);
			ContentClass contentClass = ccService.getContentClassById(episodeTitle.getContentClassId());
			titleOverView.setContentClassName(contentClass.getName());
			seriesInfo.titleOverView = titleOverView;
			return seriesInfo;

			}
		catch (Exception ex)
			{
			throw new NeptuneException(ex.getMessage());
			}

		}

	/**
	 * Associates the episode Title to a series and season.
	 * 
	 * @param episodeTitleID The episode title.
	 * @param seriesDocumentId The series Doc id that the episode should be associated.
	 * @param seasonAssetId The season identifier that the episode should be associated.
	 * @throws NeptuneException
	 */
	@Override
	@Transactional
	public void associateTitleToSeries(Long episodeTitleID, Long seriesDocumentId, Long seasonAssetId) throws NeptuneException
		{
		try
			{
			titleManagerService.associateTitleToSeries(episodeTitleID, seriesDocumentId, seasonAssetId, null);
			}
		catch (Exception ex)
			{
			throw new RuntimeException(ex);
			}

		}
	
	@Override
	@Transactional
	public void disassociateTitleFromSeries(Long episodeTitleID) throws NeptuneException
		{
		try
			{
			titleManagerService.dissociateTitleFromSeries(episodeTitleID);
			}
		catch (Exception ex)
			{
			throw new RuntimeException(ex);
			}

		}

	/**
	 * Constructs the Search Filter from the given series and season combination
	 * 
	 * @param seriesDocumentId Series Document Id that the episode should be associated
	 * @param seasonAssetId Season which the episode should be associated
	 */
	private ExpNode buildConditions(Long seriesDocumentId, Long seasonAssetId)
		{
		ExpList root = new ExpList();
		//Add condition for seriesDocumentId.
		PredicateRightValue pred = new PredicateRightValue();
		pred.setFieldLeft("seriesDocumentId");
		pred.setFieldTypeLhs(FieldType.PMM_TITLE);
		pred.setOperator(LogicalOperator.EQUAL);
		pred.setDataType("integer");
		pred.setValue(seriesDocumentId.toString());
		root.addItem(new ExpValue(pred));
		//Add seasons condition based on season asset id availability.
		if (seasonAssetId != null)
			{
			pred = new PredicateRightValue();
			pred.setFieldLeft("seasonAssetId");
			pred.setFieldTypeLhs(FieldType.PMM_TITLE);
			pred.setOperator(LogicalOperator.EQUAL);
			pred.setDataType("integer");
			pred.setValue(seasonAssetId.toString());
			root.addItem(new ExpValue(pred));
			}
		else
			{
			pred = new PredicateRightValue();
			pred.setFieldLeft("seasonAssetId");
			pred.setFieldTypeLhs(FieldType.PMM_TITLE);
			pred.setOperator(LogicalOperator.ISEMPTY);
			pred.setDataType("integer");
			root.addItem(new ExpValue(pred));
			}

		return root;
		}

	/**
	 * Method for converting the the given column list into search column objects.
	 * 
	 * @param uiColumns The list of UIColumn that we want ot convert
	 * @return List of search columns.
	 */
	public static List<SearchColumn> convertSeachColumns(List<UiColumn> uiColumns)
		{
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		for (UiColumn uiCol : uiColumns)
			{
			SearchColumn sc = new SearchColumn(uiCol.getSectionName(), uiCol.getName(), FieldType.valueOf(uiCol.getFieldType().name()), uiCol.getDataType().name(),
					uiCol.isMultiValued());
			if (uiCol.isQuickInfoField())
				{
				sc.setQuickInfoField(true);
				}
			result.add(sc);
			}
		return result;
		}

	@Override
	public List<UISeasonListItem> getSeasonList(String seriesDocId) throws NeptuneException
		{
		try
			{
			final SeriesFieldsBuilder builder = SeriesFieldsBuilder.getInstance();
			List<UISeasonListItem> list = builder.getSeasonList(seriesDocId);
			return list;
			}
		catch (Exception ex)
			{
			throw new NeptuneException(ex.getMessage());
			}
		}

	}
