package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiInvalidQwikSrchException;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.title.view.TitlePageHelper;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the DataProvider implementation for our asset table. It also
 * contains all the logic for making a service call to the server, setting 
 * the proper pagination values on the result.
 * 
 * - This also contains the logic to add the "Status Column" (which is a fake 
 * column that is not technically a part of the UITitle object)
 */
public class UiAssetTableDataProvider implements DataProvider<Long, TitleRecord> {

	/**
	 * The pseudo-columns below are matched by exact name. The literal is on the left so that a
	 * null column name gives false.
	 */
	static boolean isThumbnailColumn(UiColumn column) {
		return "thumbnail".equals(column.getName());
	}

	static boolean isStatusColumn(UiColumn column) {
		return "status".equals(column.getName());
	}

	static boolean isQuickInfoColumn(UiColumn column) {
		return "quickInfo".equals(column.getName());
	}

	static boolean isSiteNameColumn(UiColumn column) {
		return "distributionSiteId".equals(column.getName());
	}

	private TitleListPanel view;
	private UiCriteriaMode mode;
	private List<UiColumn> uiColumns; //The originally-selected columns

	//A slightly different set of columns. One that contains the StatusColumn (which is not part of uiColumns).
	//May contain columns not selected by the user (e.g., "Site Name" for search by Site, "Quick Info" fields).
	//May also not contain columns that *were* selected by the user (e.g., "Quick Info" pseudo-column, or
	//"Thumbnail" pseudo-column).
	//That is the set of columns to be used for this search (including ones for the export).
	private List<UiColumn> uiColumnsForQuery;

	//The subset of columns that is used for the export.
	//Similar to uiColumnsForQuery, except does not include columns not selected by the user.
	//That is the list to pass to the server for export.
	private List<UiColumn> uiColumnsForExport;

	/**
	 * Starts empty so that getColumns and getTitleIdColumn work before setDisplayColumns is
	 * called.
	 */
	private List<Column<?, TitleRecord>> columns = new ArrayList<>();
	private SortOrder defaultSortOrder;
	private Column<?, TitleRecord> defaultSortColumn;

	private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<>();
	private PageFeatureImpl pageFeature;
	private SortFeatureImpl<Long, TitleRecord> sortFeature;

	/**
	 * -1 means no page has loaded yet, so the first response is always accepted even when it is
	 * empty.
	 */
	private int prevValidPageNumber = -1;

	private I18nContentMessages displayMessages = new I18nContentMessages();

	public UiAssetTableDataProvider(TitleListPanel view, UiCriteriaMode mode) {
		this.view = view;
		this.mode = mode;
	}

	/**
	 * Sets search results columns
	 * 
	 * @param searchResultsColumns - search results columns with values
	 */
	public void init(List<UiColumn> searchResultsColumns) {
		// The list is kept by reference. A null list leaves the query with only the mandatory
		// columns added below.
		uiColumns = searchResultsColumns;
		uiColumnsForQuery = new ArrayList<>();
		uiColumnsForExport = new ArrayList<>();

		/*
		 * The "status" column is a pseudo-column: outside of site search mode it is
		 * replaced by the columns of the StatusColumnProvider. The site name column
		 * is tracked so that it is added only once in site search mode.
		 */
		boolean isSiteNameSelected = false;
		if (uiColumns != null) {
			for (UiColumn uiColumn : uiColumns) {
				//Don't include "Thumbnail" pseudo-column in list of columns which we pass to the server for querying or downloading CSV.
				if (isThumbnailColumn(uiColumn)) {
					continue;
				}
				if (isSiteNameColumn(uiColumn) && (mode == UiCriteriaMode.SITE)) {
					isSiteNameSelected = true;
				}
				if (isStatusColumn(uiColumn) && (mode != UiCriteriaMode.SITE)) {
					//In "site" search mode the status column is passed on as it is.
					List<UiColumn> statusColumns = StatusColumnProvider.getInstance().getColumns();
					uiColumnsForQuery.addAll(statusColumns);
					uiColumnsForExport.addAll(statusColumns);
				} else {
					uiColumnsForQuery.add(uiColumn);
					uiColumnsForExport.add(uiColumn);
				}
			}
		}

		//needs to always be included as part of the query for display
		uiColumnsForQuery.add(new UiColumn("contentClassId", displayMessages.columnContentClass(), false,
				null, UIFieldType.PMM_TITLE, false, UiColumn.DataType.INTEGER, false, false));

		// The site name column goes into the query but not the export, because the user did not
		// select it.
		if (!isSiteNameSelected && (mode == UiCriteriaMode.SITE)) {
			uiColumnsForQuery.add(new UiColumn("distributionSiteId", displayMessages.labelSiteName(), false, null,
					UIFieldType.PMM_TITLE, false, UiColumn.DataType.INTEGER, false, false));
		}
	}

	/**
	 * Sets the columns that should be displayed
	 * 
	 * @param columns - columns that should be displayed
	 */
	public void setDisplayColumns(List<Column<?, TitleRecord>> columns) {
		this.columns = columns;
	}

	/**
	 * Sets the columns that should be sorted on the display
	 * 
	 * @param columns - columns that should be sorted
	 */
	public void setSortColumns(List<Column<?, TitleRecord>> columns) {
		this.sortableColumns = columns;
	}

	/**
	 * Gets the default column used to sort the display
	 * 
	 * @return column - default sort column
	 */
	public Column<?, TitleRecord> getDefaultSortColumn() {
		return this.defaultSortColumn;
	}

	/**
	 * Gets the default sort order used to sort the display 
	 * 
	 * @return sortOrder - default sort order
	 */
	public SortOrder getDefaultSortOrder() {
		return this.defaultSortOrder;
	}

	/**
	 * Gets the list of sortable columns
	 * 
	 * @return sortableColumns - list of sortable columns
	 */
	public List<Column<?, TitleRecord>> getSortableColumns() {
		return this.sortableColumns;
	}

	/**
	 * Sets the page feature
	 * 
	 * @param pageFeature - page feature to be set
	 */
	public void setPageFeature(PageFeatureImpl pageFeature) {
		this.pageFeature = pageFeature;
	}

	/**
	 * Sets the sort feature
	 * 
	 * @param sortFeature - sort feature to be set
	 */
	public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
		this.sortFeature = sortFeature;
	}

	/**
	 * Retrieves quick info columns if quick info is selected 
	 * 
	 *@param callback - initialization call back
	 */
	public void initialize(final AsyncCallback<Void> callback) {

		// init must run first, because this iterates uiColumnsForQuery. The callback is invoked
		// exactly once: from the quick info reply, or at the end when no quick info column exists.
		boolean quickInfoIsSelected = false;

		for (final UiColumn uic : uiColumnsForQuery) {
			if (isQuickInfoColumn(uic)) {
				QuickInfoColumnProvider qInfoProvider = QuickInfoColumnProvider.getInstance();
				NeptuneAsyncCallback<List<UiColumn>> fieldCallback = new NeptuneAsyncCallback<List<UiColumn>>() {

					public void onNeptuneFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(List<UiColumn> quickInfoColumns) {
						for (UiColumn c : quickInfoColumns) {
							c.setQuickInfoField(true);
						}

						// The pseudo-column is swapped for the real quick info columns only when
						// the reply arrives, so records should not be fetched before the callback
						// fires. The export list does not receive the quick info columns.
						uiColumnsForQuery.addAll(quickInfoColumns);
						uiColumnsForQuery.remove(uic); //don't want to include the "Quick Info" pseudo-column in query columns
						uiColumnsForExport.remove(uic); //don't want to include the "Quick Info" pseudo-column in export columns

						callback.onSuccess(null);
					}
				};
				qInfoProvider.getColumns(fieldCallback);
				quickInfoIsSelected = true;
				//if there are multiple QuickInfo columns, then we still only want to make one call to get their values.
				//So break out of this loop immediately after we find a QuickInfo column.
				break;
			}
		}

		if (!quickInfoIsSelected) {
			callback.onSuccess(null);
		}
	}

	@Override
	public List<Column<?, TitleRecord>> getColumns() {
		return this.columns;
	}

	@Override
	public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
		// Records are only loaded as whole pages, through getRecords.
		throw new UnsupportedOperationException();
	}

	@Override
	public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
		view.handleGetRecordsRequest();
		view.resetMessagePanel();

		TitleSearchServiceAsync searchService = (TitleSearchServiceAsync) GWT.create(TitleSearchService.class);

		// Page and sort info are NOT tracked by our modes, so we fill them in by
		// hand here.
		UITitleFilter titleFilter = view.getTitleFilter();

		// This must run before the request is built, because it may adjust the page feature and it
		// fills in the start index and maximum count.
		final boolean exceedMaxPage = checkPageInfo(titleFilter);

		// sortFeature must be set by this point. For example, "archive|number_of_files" sorts on
		// the asset field "number_of_files" in section "ARCHIVE". Any other name is passed as a
		// title property.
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

		UISortOrder order = UISortOrder.DESCENDING; // default
		if (sortFeature.isAscending()) {
			order = UISortOrder.ASCENDING;
		}
		titleFilter.getSortInfo().setSortOrder(order);

		searchService.getTitles(titleFilter, this.uiColumnsForQuery, new NeptuneAsyncCallback<UISearchResult>() {

			public void onNeptuneFailure(Throwable caught) {
				// A record count of -1 marks the failed load. The view is told of the failure at
				// the end in every case.
				pageFeature.setRecordCount(-1);
				//we don't want to return failure if there is no partner or the quick search is invalid,
				//so change it to success with 0 records to return
				if ((caught instanceof NoPartnersException) ||
						(caught instanceof UiInvalidQwikSrchException)) {
					callback.onSuccess(new ArrayList<TitleRecord>());
				} else {
					callback.onFailure(caught);
				}
				view.handleGetRecordsFailureResponse(caught);
			}

			@Override
			public void onNeptuneSuccess(UISearchResult result) {

				List<TitleRecord> records = new ArrayList<>();
				// && binds tighter than ||, so this is (titles non-empty) || (no valid page yet).
				if(result.getTitles() != null && !result.getTitles().isEmpty() || prevValidPageNumber == -1) {
					if (result.getTitles() != null) {
						for (UISearchResultRec t : result.getTitles()) {
							records.add(new TitleRecord(t));
						}
					}
				}
				else {
					// Return the current page if the user selects an invalid page 
					final int requestedPageNumber = pageFeature.getPageNumber();
					pageFeature.setPageNumber(prevValidPageNumber);
					view.hideBusyIndicator();
					Window.alert(displayMessages.noRecordsFound(requestedPageNumber)); 
				}
				pageFeature.setRecordCount(result.getTotalCount());
				pageFeature.setHasMorePages(result.isHasMoreResults());
				// After a revert this stores the same valid page again.
				prevValidPageNumber = pageFeature.getPageNumber();	// Need to keep track of the most recent valid page number

				callback.onSuccess(records);
				view.handleGetRecordsSuccessResponse(records);

				// The exceed message is shown after the records are delivered, so the table still
				// shows the capped page.
				if (exceedMaxPage) {
					view.showErrorMessage(displayMessages.exceedMaxTitlesError());
				}
			}
		});
	}

	/**
	 * Adjusts the page feature (if needed) through TitlePageHelper and fills in
	 * the page info of the title filter from it.
	 * 
	 * @param titleFilter the filter whose page info is set
	 * @return true if the requested page exceeded the maximum
	 */
	private boolean checkPageInfo(UITitleFilter titleFilter) {
		// enhancePageFeature may change the page feature, so page number and size are read after
		// it. For example, page 3 with size 20 gives start index 40 and max count 20.
		boolean exceedMaxPage = TitlePageHelper.enhancePageFeature(this.pageFeature);

		// the page number is 1-based, the start index is 0-based
		titleFilter.getPageInfo().setStartIndex((pageFeature.getPageNumber() - 1) * pageFeature.getPageSize());
		titleFilter.getPageInfo().setMaxCount(this.pageFeature.getPageSize());
		return exceedMaxPage;
	}

	@Override
	public boolean isCheckboxEnabled() {
		// Checkboxes are shown only when the view offers actions to apply to the selected rows.
		return view.hasActions();
	}

	public boolean isRecordCountEnabled() {
		return false;
	}

	/**
	 * Returns list of columns which are used for CSV export: those names selected by the user
	 * plus any supporting fields required for the server to return field values for the selected columns.
	 * 
	 * @return columns selected by user
	 */
	public List<UiColumn> getExportColumns() {
		// This is the live list, so the quick info pseudo-column is gone from it only after
		// initialize's reply.
		return uiColumnsForExport;
	}

	/*
	 * The following methods are not part of DataProvider interface, but are
	 * related to what we are trying to do.
	 */

	/**
	 * Returns the page feature
	 * 
	 * @return page feature
	 */
	public PageFeatureImpl getPageFeature() {
		return this.pageFeature;
	}

	/**
	 * Returns the Title Id column of the asset table
	 * 
	 * @return Title Id column
	 */
	public Column<?, TitleRecord> getTitleIdColumn() {
		// Returns null when no column is named "id", including before setDisplayColumns is called.
		for (Column<?, TitleRecord> column : this.columns) {
			if ("id".equals(column.getName())) {
				return column;
			}
		}
		return null;
	}

}
