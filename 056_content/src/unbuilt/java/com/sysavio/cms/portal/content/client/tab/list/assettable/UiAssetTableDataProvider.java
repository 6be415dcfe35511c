/*
 * Feeds the asset table. init asks the specification service for the assetList table of the
 * panel's specification and turns each column it describes into a table column, noting the default
 * sort column and order and which columns can be sorted. getRecords then asks the title search
 * service for one page of titles, using the page and sort features set on this provider, and wraps
 * each returned title in a TitleRecord. init must have finished and both features must be set
 * before getRecords runs, since it reads uiColumns, pageFeature and sortFeature. Each search
 * outcome is passed to the table callback and then reported to the panel.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data provider of {@link UiTable} to a table of {@link TitleRecord}s
 * 
 */
public class UiAssetTableDataProvider implements DataProvider<Long, TitleRecord> {

	/**
	 * Specification table name
	 */
	private static String TABLE_NAME = "assetList";

	private TitleListPanel view;

	/**
	 * Column specs from the last init, passed unchanged with every search request.
	 */
	private List<UiColumn> uiColumns;

	/**
	 * Table columns
	 */
	private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();
	private SortOrder defaultSortOrder;
	private Column<?, TitleRecord> defaultSortColumn;
	private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<Column<?, TitleRecord>>();

	/**
	 * Design comment:
	 * <p>
	 * It is needed to store feature references here so their current states can
	 * be read during record fetching operation. To do this is not so good as
	 * data provider gets coupled with features
	 * </p>
	 */
	private PageFeatureImpl pageFeature;
	private SortFeatureImpl<Long, TitleRecord> sortFeature;

	public UiAssetTableDataProvider(TitleListPanel view) {
		this.view = view;
	}

	/**
	 * Gets the structure of a table from UI service
	 * 
	 * @param callback
	 *            Callback to provide load status notification
	 */
	public void init(final AsyncCallback<Void> callback) {

		SpecificationServiceAsync specService = (SpecificationServiceAsync) GWT
				.create(SpecificationService.class);
		specService.getTable(TABLE_NAME, view.getSpecificationName(), new NeptuneAsyncCallback<UiTable>() {

			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			// The default sort order string must match a SortOrder constant name exactly, or
			// Enum.valueOf throws and neither callback method runs.
			@Override
			public void onNeptuneSuccess(UiTable table) {
				// Setting the default sort order of table
				defaultSortOrder = SortOrder.valueOf(table.getDefaultSortingOrder());

				// Adding column definitions to each section of table

				uiColumns = table.getColumns();
				// With no column specs the table gets no columns, yet the callback still reports
				// success.
				if (uiColumns != null) {
					for (UiColumn uiColumn : uiColumns) {
						String colInternalName = TableColumnNameHelper.getColumnName(uiColumn.getName(),
								uiColumn.getSectionName());
						// Each column's view finds its value by scanning the title's asset fields
						// for one whose own section#field name equals this column's name; for
						// example, a field title under parent asset type Video yields video#title
						// and fills the column built from that same pair.
						ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(
								colInternalName, uiColumn.getDisplayName()) {
							public View<String> getView(TitleRecord record) {
								UiTitle t = record.getTitle();
								Iterator i = t.getAsset().getFields().iterator();
								UiField f;
								String colInternalName;
								while (i.hasNext()) {
									f = (UiField) i.next();
									/*
									 * iterating through assets fields and
									 * comparing the collection name to view
									 * data
									 */
									colInternalName = TableColumnNameHelper.getColumnName(f.getName(),
											f.getParentAssetType());
									if (colInternalName.equals(this.getName())) {
										LabelStringView view = new LabelStringView(f.getValue());
										// if columnName is ID , display hyper
										// link

										if (this.getName().equalsIgnoreCase("id")) {
											// Reached only for a column named id in any case,
											// which needs a null section, since a sectioned name
											// carries a section# prefix.
											view.getWidget().addClickHandler(
													new EditLinkListener(t.getTitleId(),
															UiAssetTableDataProvider.this.view));
											view.setStyleName("table-data-link");
										}
										return view;
									}
								}
								// Shown when none of the title's asset fields matches this
								// column's name.
								return new LabelStringView("ERROR: Value not available");

							};
						};
						columns.add(column);
						// The table's default sort name is compared with the name the new column
						// reports; if no column matches, defaultSortColumn stays null.
						if (column.getName().equals(table.getDefaultSortColumnName())) {
							defaultSortColumn = column;
						}
						if (uiColumn.isSortable()) {
							sortableColumns.add(column);
						}
					}
				}
				// Success is reported only after all columns are added, so callers can read
				// getColumns and the sort defaults once it fires.
				callback.onSuccess(null);
			}
		});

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

	/**
	 * Must be set before getRecords, which reads the page number and size from this feature
	 * without a null check.
	 */
	public void setPageFeature(PageFeatureImpl pageFeature) {
		this.pageFeature = pageFeature;
	}

	public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
		this.sortFeature = sortFeature;
	}

	/**
	 * Does no work of its own; the table structure is loaded by init instead.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	public List<Column<?, TitleRecord>> getColumns() {
		return columns;
	}

	/**
	 * Single-record lookup is not offered; records arrive only in pages through getRecords.
	 */
	@Override
	public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
		throw new UnsupportedOperationException();
	}

	public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
		// The panel is told of the request before the search is sent.
		view.handleGetRecordsRequest();
		TitleSearchServiceAsync searchService = (TitleSearchServiceAsync) GWT
				.create(TitleSearchService.class);
		// getting search data
		UITitleFilter titleFilter = view.getTitleFilter();
		// Pages are numbered from 1: page 3 with a page size of 20 starts at index 40 and asks for
		// at most 20 titles.
		titleFilter.setStartIndex((pageFeature.getPageNumber() - 1) * pageFeature.getPageSize());
		titleFilter.setMaxCount(pageFeature.getPageSize());

		// A sort name with exactly one # names a metadata field and is sent as separate field and
		// section, so video#title becomes column title and section video; any other name is sent
		// as it is.
		if (TableColumnNameHelper.isMetdataField(sortFeature.getSortColumnName())) {
			titleFilter.setSortFieldMetadata(true);
			// Setting the sortable column name
			String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
			titleFilter.setSortColumnName(columnName);

			// Setting the sortable section name
			String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName());
			titleFilter.setSortColumnSection(colSection);
		} else {
			titleFilter.setSortFieldMetadata(false);
			// Setting the sortable column name
			titleFilter.setSortColumnName(sortFeature.getSortColumnName());
		}

		// Setting the sortable order
		titleFilter.setSortOrder(sortFeature.isAscending()?SortOrder.ASCENDING.name():SortOrder.DESCENDING.name());
		searchService.getTitles(titleFilter, uiColumns, new AsyncCallback<UiTitleList>() {

			@Override
			public void onFailure(Throwable caught) {
				// The count of -1 is set before the callback runs, so the page feature already
				// holds it when the table reacts to the failure.
				pageFeature.setRecordCount(-1);
				callback.onFailure(caught);
				view.handleGetRecordsFailureResponse(caught);
			}

			@Override
			public void onSuccess(UiTitleList result) {

				List<TitleRecord> records = new ArrayList<TitleRecord>();
				for (UiTitle t : result.getTitles()) {
					records.add(new TitleRecord(t));
				}
				// Paging is driven by the total count reported by the service, not by the number
				// of titles on this page.
				pageFeature.setRecordCount(result.getTotalCount());

				// In both outcomes the table callback runs first and the panel is told afterwards.
				callback.onSuccess(records);
				view.handleGetRecordsSuccessResponse(records);
			}

		});

	}

	public boolean isCheckboxEnabled() {

		// Checkboxes are shown only when actions are available
		return view.hasActions();
	}

	public boolean isRecordCountEnabled() {
		return true;
	}

}
