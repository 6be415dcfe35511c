package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultTableColumn;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.PushButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table/composite representing the list of refrenced Titles.
 * 
 */
public class RefTitlesTable extends Composite {

	OrderableTable table;
	private VerticalContainer                       	mainPanel;

	/* the actual records to be displayed */
	private List<TitleRecord>                        	records;
	
	private RefTitlesPanel view;
	
	private boolean initialized = false;
	
	private List<Column<?, TitleRecord>> visibleColumns;

	private RefTitleTableDataProvider dataProvider;
	
	private Integer                                		totalRecordCount = null;
	private LabelWidget                             	numRecordsLabel;
	private HorizontalContainer                     	topPanel;
	
	public static final String CELL_DELETE_COLUMN_STYLE = "content-AssetContentTable-cell-body-delete";
	
	public static final String DELETE_BUTTON_ENABLE_STYLE = "delete-button-enable";
	public static final String DELETE_BUTTON_DISABLE_STYLE = "delete-button-disable";
	
	public static final String TITLE_ID_COLUMN_NAME = "titleId";
	public static final String DELETE_COLUMN_NAME = "deleteButton";
	
	public static final String REF_TABLE_STYLE_NAME = "ref-OrderableTable";
	
	protected NeptuneWidgetConstants    constants = GWT.create(NeptuneWidgetConstants.class);
	
	/**
	 * Creates a new table with a Title ID column, the search result columns and a
	 * Delete column
	 */
	public RefTitlesTable(RefTitlesPanel view, RefTitleTableDataProvider dataProvider) {
		this.view = view;
		this.dataProvider = dataProvider;
		
		visibleColumns = new ArrayList<Column<?, TitleRecord>>();
		records = new ArrayList<TitleRecord>();
		
		initializeWidget();
	}

	private void initializeWidget() {
		mainPanel = new VerticalContainer();
		mainPanel.setStylePrimaryName(REF_TABLE_STYLE_NAME);

		// The top panel is built before the table so it sits above it in the vertical container.
		initTopPanel();
		mainPanel.add(topPanel);
		mainPanel.add(createTable());

		// The composite's root widget is set only after both children are added.
		initWidget(mainPanel);
	}

	/*
	 * Initializes the header panel for the table
	 */
	private void initTopPanel() {
		numRecordsLabel = new LabelWidget("");
		numRecordsLabel.setStyleName("nwt_HeaderSection_count");

		Label numRecordsLabelFront = new Label(constants.recordsLabel());
		numRecordsLabelFront.setStyleName("nwt_HeaderSection_label");

		HorizontalContainer recordCountContainer = new HorizontalContainer();
		recordCountContainer.add(numRecordsLabelFront);
		recordCountContainer.add(numRecordsLabel);

		topPanel = new HorizontalContainer();
		topPanel.add(recordCountContainer);
		topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
		// The record count header is shown only when the data provider enables it.
		topPanel.setVisible(dataProvider.isRecordCountEnabled());
	}
	
	/**
	 * initialize visible columns of table
	 */
	private void initializeColumns(List<UiColumn> searchResultsColumns) {
		
		// Title ID Column
		visibleColumns.add(prepareTitleIdColumn());
		
		// Create a column based on the UiColumn from search results table
		for(UiColumn uiColumn : searchResultsColumns) {
			SearchResultTableColumn column = new SearchResultTableColumn(uiColumn,null);
			column.setCellStyle(column.getColumnCellStyle());
			visibleColumns.add(column);
		}
		
		// "Delete button" column
		visibleColumns.add(prepareDeleteColumn());
	}


	/**
	 * Creates the Title table
	 * 
	 * @return the table widget
	 */
	protected OrderableTable createTable() {

		// Rows are keyed by the Title ID column name.
		table = new OrderableTable(TITLE_ID_COLUMN_NAME, true, false, 0);
		table.setWidth("100%");
		
		/*
		 * Add each of the columns to the table :
		 */
		initializeColumns(dataProvider.getUIColumns());
		for (Column<?,TitleRecord> column : visibleColumns) {
			table.addColumn(column.getDisplayName(), column.getName());
		}
		
		/*
		 * remove the standard style name and use the custom name instead
		 */
		table.removeStyleName("nwt-OrderableTable");
		table.addStyleName(REF_TABLE_STYLE_NAME);
		/*
		 *  Register for row move events (drag/drop)
		 */
		TableRowMoveHandler handler = new TableRowMoveHandler () {

			public void onBeforeRowMove(TableRowBeforeMoveEvent event) {}

			// The change event fires only when the table reports itself dirty, but the new order
			// is always written to the root asset.
			public void onRowMove(TableRowMoveEvent event) {
				if(table.isDirty()) {
					view.fireEvent(new ViewChangeEvent());
				}
				
				int oldIndex = event.getOldRowIndex();
				int newIndex = event.getRowIndex();
				saveListOrder(oldIndex, newIndex);
			}
		};
		table.addMoveHandler(handler);
		
		initialized  = true;
		return table;
	}
	
	/**
	 * Table rows are numbered from 1, so both indices are shifted down by one to address the
	 * referenced title id list. Moving row 3 to row 1 moves list entry 2 to position 0.
	 */
	private void saveListOrder(int oldIndex, int newIndex) {
		/*
		 * we are starting at 1 =>
		 */
		oldIndex --;
		newIndex --;
		AssetTree.AssetInfo assetInfo = view.getRootAssetInfo();
		UIGroupAsset rootAsset = (UIGroupAsset)assetInfo.getAsset();
		List<Long> list = rootAsset.getReferencedTitleIds();
		Long oldIndexValue = list.get(oldIndex);
		// The index is an int, so this removes by position, not by Long value. The insert below
		// then uses a position in the already shortened list.
		list.remove(oldIndex);
		list.add(newIndex, oldIndexValue);
		// The list is reordered in place and then set back on the root asset, so the stored order
		// follows the drag.
		rootAsset.setReferencedTitleIds(list);
	}

	/*
	 * Removes the information from the table for the next display.
	 */
	protected void clearRecords() {
		table.clear();
		records.clear();
	}

	/*
	 * Fill the table with information from a list of <code>TitleRecord</code>s
	 */
	protected void populateTable(OrderableTable table, List<TitleRecord> result) {
		// The table and the records are always cleared first. A null result therefore leaves an
		// empty table, and row index i matches the index in records.
		clearRecords();
		
		if (result != null)
			records.addAll(result);
		
		for (int i = 0; i < records.size(); i++) {
			TitleRecord record = records.get(i);
			// A failure in any column skips that row only; its cells are all built before any is
			// added. The remaining rows are still filled, with one alert for each failing row.
			try {
				List<Widget> widgets = new ArrayList<Widget>();
				List<String> styleNames = new ArrayList<String>();
				for (Column<?, TitleRecord> field : visibleColumns) {

					View<?> listView = field.getView(record);
					String viewStyleName = listView.getStyleName();
					if (viewStyleName == null) {
						// This is the fallback when a view supplies no style name.
						viewStyleName = "table-data-text";
					}
					Widget widget = listView.getWidget();
					widget.setStyleName(viewStyleName);
					widgets.add(widget);
					styleNames.add(viewStyleName);
				}
				for (int c = 0; c < visibleColumns.size(); c++) {
					table.addItem(i, visibleColumns.get(c).getName(), widgets.get(c), styleNames.get(c));
				}
			} catch (Exception e) {
				String msg = "Error populating table: ";
				GWT.log(msg, e);
				Window.alert(msg + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Returns a handler to navigate to the details of a Title selected on Table.
	 */
	protected ClickHandler getDetailHandler(final long titleId) {
		return new ClickHandler() {
			public void onClick(ClickEvent event) {

				Map<String,String> anchorTokens = new HashMap<String,String>();

				// Set search criteria
				anchorTokens.put("Id", String.valueOf(titleId));
				// The current history token is passed along so the details page can return here.
				// It is read at click time.
				anchorTokens.put("returnAnchor", History.getToken());

				// Convert HashMap back to string token
				String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);

				// Navigate to "Title Metadata" page
				History.newItem(token);

			}
		};
	}
	
	/**
	 * Reloads the records from the data provider and repopulates the table.
	 */
	public void refresh() {

		// display busy indicator
		view.showBusyIndicator();
		// query for records
		dataProvider.getRecords(new NeptuneAsyncCallback<List<TitleRecord>>(){

			public void onNeptuneFailure(Throwable caught) {
				Window.alert(caught.getLocalizedMessage());
				view.hideBusyIndicator();
				// On failure the table is emptied and the count label is blanked rather than left
				// showing stale data.
				populateTable(table, new ArrayList<TitleRecord>());
				resetTotalRecordCount();
			}

			@Override
			public void onNeptuneSuccess(List<TitleRecord> result) {
				// A null result counts as 0 records, matching the empty table that populateTable
				// builds for it.
				setTotalRecordCount((result != null)?result.size():0);
				populateTable(table, result);
				view.hideBusyIndicator();
			}
		});
	}
	
	public void setTotalRecordCount(Integer recordCount) {
		// A null or negative count clears the label instead of showing a number.
		if(recordCount != null && recordCount >= 0) {
			totalRecordCount = recordCount;
			updateRecordCountLabel();
		}
		else {
			resetTotalRecordCount();
		}
	}

	private void updateRecordCountLabel() {
		if(totalRecordCount == null) {
			numRecordsLabel.setText("");
		}
		else {
			// For example, a count of 5 is shown as "(5)".
			numRecordsLabel.setText("(" + totalRecordCount + ")");
		}
	}

	private void resetTotalRecordCount() {
		totalRecordCount = null;
		updateRecordCountLabel();
	}
	
	/**
	 * Prepares the "Title ID" column of the table
	 */
	private Column<String, TitleRecord> prepareTitleIdColumn(){
		ColumnBase<String, TitleRecord> column = null;
		String displayName = "Title ID";
		
		// "Title ID" column
		column = new ColumnBase<String, TitleRecord>(TITLE_ID_COLUMN_NAME,displayName) {
			public View<String> getView(TitleRecord record) {
				return new TitleHyperLinkView(record.getTitle().getId());
			}
		};
				
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		return column;		
	}
	
	/**
	 * A hyperlink to the details of the title with the given title id
	 */
	private class TitleHyperLinkView implements View<String>{
		long titleId;
		
		public TitleHyperLinkView(long titleId) {
			this.titleId = titleId;
		}
		
		public Widget getWidget() {
			Map<String,String> anchorTokens = new HashMap<String,String>();
			// Set search criteria
			anchorTokens.put("Id", String.valueOf(titleId));
			// Here the return token is the history token at the time the widget is built, not at
			// click time.
			anchorTokens.put("returnAnchor", History.getToken());
			// Convert HashMap back to string token
			String token = "Content.Search." + new AnchorTokenizer().buildAnchor(anchorTokens);
			Hyperlink hyperlink = new Hyperlink(String.valueOf(titleId), token);
			return hyperlink;
		}
		public String getStyleName() {
			return "table-data-link";
		}
		public void release() {
		}
	}
	
	/**
	 * Builds the "Delete Column" to display the delete buttons for removing a
	 * Title from the parent asset.
	 */
	private Column<Widget, TitleRecord> prepareDeleteColumn() {

		ColumnBase<Widget, TitleRecord> column = null;
		String displayName = "Delete";

		// The Delete column has no name.
		column = new ColumnBase<Widget, TitleRecord>(null, displayName) {
			public View<Widget> getView(TitleRecord record) {
				// The record key is passed on as the title id to delete.
				return new DeleteButtonView(record.getKey());
			}
		};

		column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
		return column;
	}

	/**
	 * Creates a delete button to notify the Edit View to delete the title with the
	 * specified title ID.
	 * 
	 */
	private class DeleteButtonView implements View<Widget> {

		Long titleId;

		public DeleteButtonView(Long assetId) {
			this.titleId = assetId;
		}

		public Widget getWidget() {
			return buildDeleteButton(this.titleId);
		}

		public String getStyleName() {
			return "content-AssetContent-deleteButton";
		}

		public void release() {
			// nothing here
		}
	}

	/**
	 * Build the Delete buttons on the table
	 * 
	 * @param titleId
	 */
	private Widget buildDeleteButton(final Long titleId) {
		boolean enabled = true;
		String styleName = DELETE_BUTTON_ENABLE_STYLE;
		/*
		 * choose the correct image
		 */
		ImageWidget deleteImage = new ImageWidget(
				"cms_contentmgmt_ui/resources/images/title_metadata_delete.gif");
		// The delete button is shown disabled, with the grey image, for site titles.
		if (view.getRootAssetInfo().getInput().isSiteTitle()){
			deleteImage = new ImageWidget(
					"cms_contentmgmt_ui/resources/images/title_metadata_delete_disable.gif");
			styleName = DELETE_BUTTON_DISABLE_STYLE;
			enabled = false;
		}
		deleteImage.addStyleName(styleName);
		PushButtonWidget button = new PushButtonWidget(deleteImage);
		button.addStyleName("content-AssetContent-deleteButton");
		button.setEnabled(enabled);

		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The title is handed to the data provider first. The view is refreshed afterwards
				// so the table reflects the deletion.
				dataProvider.setDeleteTitle(titleId);
				view.refresh();
			}
		});
		
		return button;

	}
	
	public synchronized boolean isInitialized() {
		return initialized;
	}
}
