/*
 * Feeds a paged, sortable preview table of titles by building the column list sent to the title
 * search service and the columns shown, then turning each search reply into TitleRecord rows. init
 * must run first because it creates the query column list that initialize walks. initialize then
 * swaps a quick-info column for the columns it stands for. setPageFeature and setSortFeature must
 * be called before getRecords, which reads both to fill the view's title filter. The query columns
 * and the last good page number are shared between these steps and the asynchronous replies.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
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
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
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

public class RulePreviewTitleListTableDataProvider implements DataProvider<Long, TitleRecord> {
	private I18nContentMessages displayMessages = new I18nContentMessages();
	private I18nContentConstants contentConstants = new I18nContentConstants("content");
    private I18nTitleConstants titleConstants = new I18nTitleConstants();

    /**
     * Columns requested from the search service. init creates the list, initialize may change it,
     * and every getRecords call sends it.
     */
    private List<UiColumn> uiColumnsForQuery;

	/**
	 * Columns shown in the table; init always puts the preview button column first.
	 */
	private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?,TitleRecord>>();
	private SortOrder defaultSortOrder;
	private Column<?, TitleRecord> defaultSortColumn;
	private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<Column<?,TitleRecord>>();
	private PageFeatureImpl pageFeature;
	private SortFeatureImpl<Long, TitleRecord> sortFeature;
	/**
	 * Page number of the last successful load, or -1 until one succeeds; getRecords uses it to
	 * step back when a later page comes back empty.
	 */
	private int prevValidPageNumber = -1;
	
	private RulePreviewTitleListPanel view;
	private UiCriteriaMode mode;
	
	private static final String SITE_COLUMN = "distributionSiteId";
	private static final String PREVIEW_COLUMN = "preview";
	private static final String PREVIEW_DISPLAY_COLUMN = "Preview";
    private static final String PREVIEW_BUTTON_STYLE_NAME = "norm-rule-preview-button";

	public RulePreviewTitleListTableDataProvider(RulePreviewTitleListPanel view, UiCriteriaMode mode) {
		this.view = view;
		this.mode = mode;
	}

	/**
	 * Thumbnail columns are left out of the query and status columns are swapped for the status
	 * provider's column. A content class column is always appended, and a site column is appended
	 * in SITE mode. A null argument still yields a list holding those added columns.
	 */
	public void init(List<UiColumn> searchResultsColumns) {
		addDisplayColumns(preparePreviewColumn());
	
		uiColumnsForQuery = new ArrayList<UiColumn>();
		if (searchResultsColumns != null) {
			for (UiColumn uiColumn : searchResultsColumns) { 
				// do not add thumbnail column to query columns
				if (isThumbnailColumn(uiColumn)) {
					continue;					
				} else if (isStatusColumn(uiColumn)) {
					// The status column itself is not queried; the status provider's column is
					// queried in its place.
					StatusColumnProvider statusColumnProvider = StatusColumnProvider.getInstance();
					uiColumnsForQuery.add(statusColumnProvider.getStatusColumns());
				} else {
					uiColumnsForQuery.add(uiColumn);
				}
			}
		}
        
        //Add contentClassId column
        uiColumnsForQuery.add(new UiColumn("contentClassId", titleConstants.contentClass(), false, null, UIFieldType.PMM_TITLE, false,
                UiColumn.DataType.INTEGER, false, false));

		// In SITE mode the site column is queried, shown and sortable, and shares its name with
		// the site filter node getRecords adds.
		if (UiCriteriaMode.SITE.equals(mode)) {
			UiColumn  siteQueryColumn = new UiColumn(SITE_COLUMN, contentConstants.site(), true, null,
					UIFieldType.SITE, false, UiColumn.DataType.INTEGER, false, false);
			uiColumnsForQuery.add(siteQueryColumn);
			SearchResultTableColumn siteColumn = new SearchResultTableColumn(siteQueryColumn, null);
			// Raw casts make the search-result column fit the TitleRecord column lists.
			addDisplayColumns((Column) siteColumn);
			addSortColumns((Column) siteColumn);
		}
	}
	
	/**
	 * The column header is empty; each cell holds a button instead of text.
	 */
	private Column<?, TitleRecord> preparePreviewColumn() {
		String displayName = "";
		ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(PREVIEW_COLUMN, displayName) {
			@Override
			public View<String> getView(final TitleRecord record) {
				// The site id comes from the title's first field named exactly "SiteID"; it stays
				// null if no field has that name.
				String siteId = null;
		        for(UiField f: record.getTitle().getFields()){
		            if("SiteID".equals(f.getName())){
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
	 * View displaying the preview button for a record.
	 */
	private class PreviewButtonView implements View<String> {
		/**
		 * Captured when the cell view is made so the click handler can pass them back to the
		 * panel.
		 */
		Long titleId;
		String siteId;

		public PreviewButtonView(Long titleId, String siteId) {
			this.titleId = titleId;
			this.siteId = siteId;
		}
		@Override
		public Widget getWidget() {
			final boolean enabled = true;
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

		@Override
		public String getStyleName() {
			// No extra style name for the cell; the button sets its own style.
			return null;
		}

		@Override
		public void release() {
		}
	}

	/**
	 * If columns are already held, as they are after init adds the preview column, the given ones
	 * are appended. Otherwise the given list itself is kept, so later additions also change the
	 * caller's list.
	 */
	public void setDisplayColumns(List<Column<?, TitleRecord>> columns){
		if (!this.columns.isEmpty()) {
			this.columns.addAll(columns);
		} else {
			this.columns = columns;
		}
	}

	public void addDisplayColumns(Column<?, TitleRecord> newColumn){
		columns.add(newColumn);
	}

	/**
	 * Replaces the whole sortable list, including the site column init may have added, and later
	 * additions go into the caller's list.
	 */
	public void setSortColumns(List<Column<?, TitleRecord>> columns){
		this.sortableColumns = columns;
	}

	public void addSortColumns(Column<?, TitleRecord> newColumn){
		this.sortableColumns.add(newColumn);
	}

	public Column<?, TitleRecord> getDefaultSortColumn() {
		return defaultSortColumn;
	}
	public SortOrder getDefaultSortOrder() {
		return defaultSortOrder;
	}
	public List<Column<?, TitleRecord>> getSortableColumns() {
		return sortableColumns;
	}

	public void setPageFeature(PageFeatureImpl pageFeature) {
		this.pageFeature = pageFeature;
	}

	public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
		this.sortFeature = sortFeature;
	}

    /**
     * Only the first quick-info column is expanded. The callback runs once: from the provider's
     * reply when such a column exists, or at once otherwise, so it is safe to run getRecords only
     * after it fires.
     */
    public void initialize(final AsyncCallback<Void> callback) {
        boolean quickInfoIsSelected = false;
        
        for (UiColumn uic : uiColumnsForQuery) {
            if (!isQuickInfoColumn(uic)) continue;
            quickInfoIsSelected = true;
            QuickInfoColumnProvider qInfoProvider = QuickInfoColumnProvider.getInstance();
            NeptuneAsyncCallback<List<UiColumn>> fieldCallback = 
                    new NeptuneAsyncCallback<List<UiColumn>>(){

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UiColumn> quickInfoColumns) {
                    for (UiColumn c : quickInfoColumns) {
                        // Marks each expanded column as coming from quick info before it joins the
                        // query.
                        c.setQuickInfoField(true);
                    }
                    // replace the quick info column with its expanded list of columns
                    uiColumnsForQuery.addAll(quickInfoColumns);
                    // The expanded columns end up at the end of the list, and the placeholder
                    // column is removed after them.
                    uiColumnsForQuery.remove(uic);
                    callback.onSuccess(null);
                }
            };
            qInfoProvider.getColumns(fieldCallback);
            // Stops after the first match so the callback is not run twice.
            break;
        }
        if (!quickInfoIsSelected) {
            callback.onSuccess(null);   // continue on
        }
    }

	/**
	 * {@inheritDoc}
	 */
	public List<Column<?, TitleRecord>> getColumns() {
		return columns;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
		// Rows are only loaded a page at a time, so a lookup by key is rejected.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        // The view is told first so it can react to the start of the load before the filter is
        // filled in.
        view.handleGetRecordsRequest();
        
		TitleSearchServiceAsync searchService = (TitleSearchServiceAsync)GWT.create(TitleSearchService.class);
		UITitleFilter titleFilter = view.getTitleFilter();
		// Page numbers start at 1. For example, page 3 with size 20 gives start index (3 - 1) * 20
		// = 40 and a maximum of 20 rows.
		titleFilter.getPageInfo().setStartIndex((pageFeature.getPageNumber() -1) * pageFeature.getPageSize());
		titleFilter.getPageInfo().setMaxCount(pageFeature.getPageSize());
		// A metadata sort key is split into a column name and an upper-cased section, and sorted
		// as an asset field; any other key is sorted as a title field as it stands.
		if (TableColumnNameHelper.isMetdataField(sortFeature.getSortColumnName())) {
			titleFilter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
			String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
			titleFilter.getSortInfo().setSortColumnName(columnName);
			String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName()).toUpperCase();
			titleFilter.getSortInfo().setSortColumnSection(colSection);
		} else {
			titleFilter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
			titleFilter.getSortInfo().setSortColumnName(sortFeature.getSortColumnName());
		}

		// Descending unless the sort feature reports ascending.
		UISortOrder order = UISortOrder.DESCENDING;
		if (sortFeature.isAscending()) {
			order = UISortOrder.ASCENDING;
		}
		titleFilter.getSortInfo().setSortOrder(order);
		titleFilter.setCriteriaMode(mode);	
        
		//feed all new site ids filter
		if (mode.equals(UiCriteriaMode.SITE)) {
			// The root node is cast to a list node, or created if the filter has none, so the site
			// condition can be added to it.
			UITitleFilterListNode rootNode = (UITitleFilterListNode) titleFilter.getRootNode();
			if (rootNode == null) {
				rootNode = new UITitleFilterListNode();
				titleFilter.setRootNode(rootNode);
			}
			// Restricts results to the distribution sites gathered from the view's sites; an empty
			// id list is still sent when there are no sites.
			IUITitleFilterNode node = new UITitleFilterValueNode("distributionSiteId", null, UIFieldType.SITE, BaseOperator.IN,
					getSiteIds(view.getSites()), UIParamType.VALUE, false, false, UIDataType.INTEGER, "", "", "");
		
			rootNode.addItem(node);
		}

		searchService.getTitles(titleFilter, uiColumnsForQuery,  new NeptuneAsyncCallback<UISearchResult>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
			    // Both failure paths clear the record count to -1 and show the message. The two
			    // listed exceptions still give the table an empty page instead of a failure.
			    view.hideBusyIndicator();
				pageFeature.setRecordCount(-1);
				if (caught instanceof NoPartnersException  ||  caught instanceof UiInvalidQwikSrchException) {
					callback.onSuccess(new ArrayList<TitleRecord>());
				}
				else callback.onFailure(caught);
				Window.alert(caught.getMessage());
			}

			@Override
			public void onNeptuneSuccess(UISearchResult result) {
				List<TitleRecord> records = new ArrayList<TitleRecord>();
                //should display a message if no results and not first page
				if (result.getTitles() == null && prevValidPageNumber != -1) {
				    int requestedPageNumber = pageFeature.getPageNumber();
                    pageFeature.setPageNumber(prevValidPageNumber);
                    view.hideBusyIndicator();
                    Window.alert(displayMessages.noRecordsFound(requestedPageNumber));
                    callback.onFailure(null);
                    return;
				}
				if (result.getTitles() != null) {
					for (UISearchResultRec t : result.getTitles()) {
						records.add(new TitleRecord(t));
					}
				}
				// The total and the more-pages flag come from the server reply, not from the row
				// count.
				pageFeature.setRecordCount(result.getTotalCount());
				pageFeature.setHasMorePages(result.isHasMoreResults());
                // Recorded only on success, so a failed or empty page never becomes the fallback.
                prevValidPageNumber = pageFeature.getPageNumber();
				callback.onSuccess(records);
				// The table gets the rows before the view is told the load succeeded.
				view.handleGetRecordsSuccessResponse(records);
			}
		});
	}
    
    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

	@Override
	public boolean isRecordCountEnabled() {
		return false;
	}

    /**
     * Columns are recognised only by exact, case-sensitive name.
     */
    public static boolean isThumbnailColumn(UiColumn column) {
        return "thumbnail".equals(column.getName());
	}
	
    public static boolean isStatusColumn(UiColumn column) {
        return "status".equals(column.getName()) ;
	}
    
    public static boolean isQuickInfoColumn(UiColumn column) {
        return "quickInfo".equals(column.getName());
    }

	/**
	 * Ids are gathered into a set, so duplicates across site trees collapse and the output order
	 * is not fixed. A null list gives an empty result.
	 */
	private List<String> getSiteIds(List<UISite> sites) {
		Set<Integer> results = new HashSet<Integer>();
		List<String> outputResults = new ArrayList<String>();
		if (sites == null) {
			return outputResults;
		}
		addAllDistSiteIds(sites, results);
		for (Integer siteId : results) {
			outputResults.add(siteId.toString());
		}
		return outputResults;
	}

	/**
	 * Walks the tree depth first. Distribution sites add their own id, logical sites add the ids
	 * found under their children, and any other type adds nothing. For example, a logical site
	 * holding distribution sites 4 and 7 adds both ids.
	 */
	private void addAllDistSiteIds (Collection<UISite> sites, Set<Integer> siteIds) {
		for (UISite site : sites) {
			if (site.getSiteType().equals(SiteType.DISTRIBUTION)) {
				siteIds.add(site.getId());
			} else if (site.getSiteType().equals(SiteType.LOGICAL)) {
				addAllDistSiteIds(site.getChildren(), siteIds);
			}
		}
	}
}
