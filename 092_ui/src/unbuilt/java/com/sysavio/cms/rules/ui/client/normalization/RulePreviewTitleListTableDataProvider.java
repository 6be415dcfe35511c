package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.QuickInfoColumnProvider;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.StatusColumnProvider;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DataProvider for title search service table 
 * with a special column for the preview button.
 *
 */
public class RulePreviewTitleListTableDataProvider implements DataProvider<Long, TitleRecord> {

	private List<UiColumn> uiColumns;
	private List<UiColumn> uiColumnsForQuery;
	private List<Column<?,TitleRecord>> columns = new ArrayList<Column<?,TitleRecord>>();
	private SortOrder defaultSortOrder;
	private Column<?,TitleRecord> defaultSortColumn;
	private List<Column<?,TitleRecord>> sortableColumns = new ArrayList<Column<?,TitleRecord>>();
	private PageFeatureImpl pageFeature;
	private SortFeatureImpl<Long,TitleRecord> sortFeature;
	private int prevValidPageNumber = -1;
	private ContentMessages displayMessages = (ContentMessages)GWT.create(ContentMessages.class);
	private RulePreviewTitleListPanel view;
	private UiCriteriaMode mode;
	
	private static final String SITE_COLUMN = "distributionSiteId";
	private static final String SITE_COLUMN_DISPLAY_NAME = "Site";
	private static final String PREVIEW_COLUMN = "preview";
	private static final String PREVIEW_DISPLAY_COLUMN = "Preview";
	private static final String PREVIEW_BUTTON_STYLE_NAME = "norm-rule-preview-button";

	/**
	 * Constructor.
	 */
	public RulePreviewTitleListTableDataProvider(RulePreviewTitleListPanel view, UiCriteriaMode mode) {
		this.view = view;
		this.mode = mode;
	}
	
	/**
	 * Initialize the RulePreviewTitleListTableDataProvider.
	 */
	public void init(List<UiColumn> searchResultsColumns) {
		// build the display column for the preview button
		addDisplayColumns(preparePreviewColumn());
		
		uiColumns = searchResultsColumns;
		uiColumnsForQuery = new ArrayList<UiColumn>();
		
		if(uiColumns != null) {
			for(UiColumn uiColumn : uiColumns) {
				// Thumbnail columns are never sent in the query. A status column is replaced by
				// the column StatusColumnProvider supplies.
				if(!isThumbnailColumn(uiColumn)) {
					if(isStatusColumn(uiColumn)) {
						StatusColumnProvider statusColumnProvider = StatusColumnProvider.getInstance();
						uiColumnsForQuery.add(statusColumnProvider.getStatusColumns());
					} else {
						uiColumnsForQuery.add(uiColumn);
					}
				}
			}
		}	
		
		// Always add the content class to the query columns
		uiColumnsForQuery.add(new UiColumn("contentClassId", "ContentClass", false, null, UIFieldType.PMM_TITLE, false, UiColumn.DataType.INTEGER, false, false));
		
		// We are only interested in distributed titles if the mode is site.
		if(mode.equals(UiCriteriaMode.SITE)) {
			// Only in SITE mode does the table get a Site column. It is queried, displayed and
			// sortable.
			UiColumn siteQueryColumn = new UiColumn(SITE_COLUMN, SITE_COLUMN_DISPLAY_NAME, true, null, UIFieldType.SITE, false, UiColumn.DataType.INTEGER, false, false);
			uiColumnsForQuery.add(siteQueryColumn);
			SearchResultTableColumn siteColumn = new SearchResultTableColumn(siteQueryColumn, null);
			addDisplayColumns(siteColumn);
			addSortColumns(siteColumn);
		}
	}
	
    /**
     * Constructs a the column for the "Preview" button
     * 
     * @return Column for the site rule preview button.
     */
    private Column<?,TitleRecord> preparePreviewColumn() {
       
    	ColumnBase<String, TitleRecord> column = null;
    	
    	String displayName = "";
    	// The header is left blank; the button label alone shows what the column is for.
    	column = new ColumnBase<String,TitleRecord>(PREVIEW_COLUMN,  displayName) {
			public View<String> getView(TitleRecord record) {		
				String siteId = null;
				for(UiField f : record.getTitle().getFields()) {
					// The site id comes from the field whose display name is "SiteID". If the
					// title has no such field it stays null, and the button is built with a null
					// site.
					if(f.getDisplayName().equals("SiteID")) {
						siteId = f.getValue();
						break;
					}
				}
				return new PreviewButtonView(record.getTitle().getId(), siteId);
			}
		};
    	
        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }
   
	/**
	 * Used for the PreviewButton column to generate the view
	 *
	 */
	private class PreviewButtonView implements View<String> {

		Long titleId;
		String siteId;
		
		public PreviewButtonView (Long titleId, String siteId) {
			this.titleId = titleId;
			this.siteId = siteId;
		}
		
		@Override
		public Widget getWidget() {
			// A new button widget is built each time the table asks for this cell's widget.
			return buildPreviewButton(titleId, siteId);
		}

		@Override
		public String getStyleName() {
			return null;
		}

		@Override
		public void release() {
		}
	}
	
	/**
	 * Builds a preview button for use in a title row in the title list
	 * 
	 * @param titleId The id of the title to preview
	 * @param siteId The id of the site of the title, or null
	 * @return Widget that contains a button to preview the titleId
	 */
    private Widget buildPreviewButton(Long titleId, String siteId) {
    	boolean enabled = true;
    	
    	PushButtonWidget button = new PushButtonWidget(PREVIEW_DISPLAY_COLUMN);
    	button.setStyleName(PREVIEW_BUTTON_STYLE_NAME);
    	button.setEnabled(enabled);
       
    	button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.handlePreviewClick(titleId, siteId);
			}
    	});
    	return button;
    }
    
	/**
	 * Provide the list of TitleColumn objects for use in a Table widget.
	 * 
	 * @param columns The list of columns to use in a Table
	 */
	public void setDisplayColumns(List<Column<?,TitleRecord>> columns) {
		// If columns already exist, for example the preview column added by init, the new ones are
		// appended after them. Otherwise the given list itself is used and later additions go into
		// it.
		if (this.columns.size()>0)
		this.columns.addAll(columns);
		else
			this.columns=columns;
	}
	public void addDisplayColumns(Column<?,TitleRecord> newColumn) {
		this.columns.add(newColumn);
	}

	/**
	 * Provide the list of TitleColumn objects that are sortable
	 * 
	 * @param columns The list of sortable columns
	 */
	public void setSortColumns(List<Column<?,TitleRecord>> columns) {
		this.sortableColumns = columns;
	}
	public void addSortColumns(Column<?,TitleRecord> newColumn) {
		this.sortableColumns.add(newColumn);
	}

	/**
	 * Get the default column to use for sorting
	 * @return the default column for sorting
	 */
	public Column<?,TitleRecord> getDefaultSortColumn() {
		return defaultSortColumn;
	}
	
	/** 
	 * Get the default sort order for sorting
	 * @return the default sort order for sorting
	 */
	public SortOrder getDefaultSortOrder() {
		return defaultSortOrder;
	}
	
	/**
	 * Get the list of sortable columns
	 * @return the list of sortable columns
	 */
	public List<Column<?,TitleRecord>> getSortableColumns() {
		return sortableColumns;
	}
	
	/**
	 * Setter for the Paging Controller
	 */
	public void setPageFeature(PageFeatureImpl pageFeature) {
		this.pageFeature = pageFeature;
	}
	/**
	 * Setter for SortController
	 */
	public void setSortFeature(SortFeatureImpl<Long,TitleRecord> sortFeature) {
		this.sortFeature = sortFeature;
	}

	/**
	 * Initialize the provider
	 * 
	 * @param callback Async callback responsible for returning data to the Table
	 */
	public void initialize(final AsyncCallback<Void> callback) {
		
		boolean quickInfoIsSelected = false;
		// This relies on init having created uiColumnsForQuery. Only the first quick info column
		// is expanded. The callback's onSuccess runs exactly once on success, either here after
		// the fetch or at the end.
		for(UiColumn u : uiColumnsForQuery) {
			if(isQuickInfoColumn(u)) {
				QuickInfoColumnProvider qInfoProvider = QuickInfoColumnProvider.getInstance();
				
				final UiColumn uic = u;
				
				NeptuneAsyncCallback<List<UiColumn>> fieldCallback = new NeptuneAsyncCallback<List<UiColumn>>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						callback.onFailure(caught);
					}
					@Override
					public void onNeptuneSuccess(List<UiColumn> quickInfoColumns) {
						for(UiColumn c : quickInfoColumns) {
							c.setQuickInfoField(true);
						}
						// The fetched quick info columns go on the end of the query columns, and
						// only then is the quick info placeholder taken out. The server therefore
						// receives the real fields and never the placeholder.
						uiColumnsForQuery.addAll(quickInfoColumns);
						uiColumnsForQuery.remove(uic);
						callback.onSuccess(null);
					}
				};
				qInfoProvider.getColumns(fieldCallback);
				quickInfoIsSelected = true;
				break;
			}
		}
		
		if(!quickInfoIsSelected) {
			callback.onSuccess(null);
		}
	}

	/**
	 * Provide the list of columns for the table
	 * 
	 * @return List of columns in the table
	 */
	public List<Column<?,TitleRecord>> getColumns() {
		return columns;
	}

	/**
	 * Get an individual title record.  
	 * This method throws an UnsupportedOperationException as this operation is not supported for Title Search.
	 * @param key Key of the record to obtain details for
	 * @param callback Async callback responsible for returning the TitleRecord the the Table
	 */
	@Override
	public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
		// Single-record lookups are not offered; callers must use getRecords.
		throw new UnsupportedOperationException();
	}

	/**
	 * Get all of the title records that match the given criteria
	 * @param callback Async calback that is resposible for return the list of resposible for returning the a list of TitleRecord objects to the table. 
	 */
	public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
		
		view.handleGetRecordsRequest();
		
		final TitleSearchServiceAsync searchService = GWT.create(TitleSearchService.class);
		UITitleFilter titleFilter = view.getTitleFilter();
		// Pages are 1-based, so page 3 with a page size of 20 starts at index 40.
		titleFilter.getPageInfo().setStartIndex((pageFeature.getPageNumber()-1)*pageFeature.getPageSize());
		titleFilter.getPageInfo().setMaxCount(pageFeature.getPageSize());

		// Metadata sort names are split by the helper into a column name and an upper-cased
		// section, and sorted as ASSET fields. Any other name is sent unchanged as a PMM_TITLE
		// field.
		if(TableColumnNameHelper.isMetdataField(sortFeature.getSortColumnName())) {
			titleFilter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
			String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
			titleFilter.getSortInfo().setSortColumnName(columnName);
			String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName()).toUpperCase();
			titleFilter.getSortInfo().setSortColumnSection(colSection);
		}
		else {
			titleFilter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
			titleFilter.getSortInfo().setSortColumnName(sortFeature.getSortColumnName());
		}
		// Sorting is descending unless the sort feature reports ascending.
		UISortOrder order = UISortOrder.DESCENDING;
		if(sortFeature.isAscending())
			order = UISortOrder.ASCENDING;
	
		titleFilter.getSortInfo().setSortOrder(order);
		titleFilter.setCriteriaMode(mode);
		
		// If the mode is site, add in the site ids
		if(mode.equals(UiCriteriaMode.SITE))
			titleFilter.setFilterSiteIds(getSiteIds(view.getSites()));
		
		searchService.getTitles(titleFilter, uiColumnsForQuery, 
			new NeptuneAsyncCallback<UISearchResult>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					view.hideBusyIndicator();
					pageFeature.setRecordCount(-1);
					// These two exceptions give the table an empty list instead of a failure.
					// Every failure still shows the message in an alert and sets the record count
					// to -1.
					if (caught instanceof NoPartnersException || caught instanceof UiInvalidQwikSrchException) {
						callback.onSuccess(new ArrayList<TitleRecord>());
					} else {
						callback.onFailure(caught);
					}
					Window.alert(caught.getMessage());
				}
				@Override
				public void onNeptuneSuccess(UISearchResult result) {
					List<TitleRecord> records = new ArrayList<TitleRecord>(); 

					// A page that comes back with no titles after an earlier page succeeded puts
					// the pager back on that earlier page. The table callback then fails with a
					// null cause, and no records are delivered.
					if (result.getTitles()==null && prevValidPageNumber != -1) {
						int requestedPageNumber = pageFeature.getPageNumber();
						// restore the last valid page number
						
						pageFeature.setPageNumber(prevValidPageNumber);
						view.hideBusyIndicator();
						Window.alert(displayMessages.noRecordsFound(requestedPageNumber));
						callback.onFailure(null);
						return;
					}
					if (result.getTitles() != null)
						for(UISearchResultRec t : result.getTitles())
							records.add(new TitleRecord(t));
					pageFeature.setRecordCount(result.getTotalCount());
					pageFeature.setHasMorePages(result.isHasMoreResults());
					// Only pages that were accepted here are remembered, so this is the page
					// restored above.
					prevValidPageNumber = pageFeature.getPageNumber();
					callback.onSuccess(records);
					view.handleGetRecordsSuccessResponse(records);
				}
		}
		);
	}

	/**
	 * Check if the Checkboxes column is enabled.
	 * This method always returns false for Title Search tables.
	 * @return false
	 */
	@Override
	public boolean isCheckboxEnabled() {
		return false;
	}

	/**
	 * Check if the record count text is enabled
	 * This method always returns false for Title Search tables.
	 * @return false
	 */
	@Override
	public boolean isRecordCountEnabled() {
		return false;
	}
	
	/**
	 * Check to see if the column is the thumbnail column
	 * 
	 * @param column UiColumn to check for thumbnails
	 * @return True if the column is thumbnail.
	 */
	public static boolean isThumbnailColumn(UiColumn column){
		return "thumbnail".equals(column.getName());
	}
	
	/**
	 * Check to see if the column is the status column
	 * 
	 * @param column UiColumn to check for status.
	 * @return True is the column is status
	 */
	public static boolean isStatusColumn(UiColumn column){
		return "status".equals(column.getName());
	}
	
	/**
	 * Check to see if the column is the quick info column
	 * 
	 * @param column UiColumn to check for quick info.
	 * @return True if the column is the quick info column
	 */
	public static boolean isQuickInfoColumn(UiColumn column){;
		return "quickInfo".equals(column.getName());
	}	

	/**
	 * Get the list of site ids for all of the distributiuon sites in the provide list of sites
	 * Will recurse through the list to obtain all of the ids.
	 * 
	 * @param sites List of sites to get 
	 * @return Set of IDs for all the distribution sites in the list of sites
	 */
	private Set<Integer> getSiteIds(List<UISite> sites) {
		Set<Integer> results = new HashSet<Integer>();
		// A null site list gives an empty set rather than an error.
		if(sites == null) {
			return results; 
		}
		addAllDistSiteIds(sites, results);
		return results;
	}

	/**
	 * Add the ids of all the distribution sites in the provided list to the set
	 * of ids
	 * 
	 * @param sites  Sites that we want to add to the distribution site ids
	 * @param siteIds Set of ids to which we want the distribution site ids added.
	 */
	private void addAllDistSiteIds(Collection<UISite> sites, Set<Integer> siteIds) {
		// Distribution sites add their id. Logical sites are searched through their children, to
		// any depth. Sites of any other type are ignored. Ids reached more than once are kept once
		// by the set.
		for (UISite site : sites) {
			if(site.getSiteType().equals(SiteType.DISTRIBUTION)) {
				siteIds.add(site.getId());
			} else if(site.getSiteType().equals(SiteType.LOGICAL)) {
				addAllDistSiteIds(site.getChildren(), siteIds);
			}
		}
	}
   
}
