package com.sysavio.cms.portal.content.client.title.view.referencedtitles.quicksearch;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of convenience methods to listen for changes and read from the
 * panel representing the grid columns.
 */
class GridListViewPanel<K, R extends Record<K>> extends Composite {

	private final DataProvider<K, R> dataProvider;

	private GridColumnPanel<K, R> columnPanel;

	private VerticalContainer mainContainer;

	private List<Listener> listeners;

	/**
	 * Null means no count is known, and the label then shows empty text.
	 */
	private Integer totalRecordCount = null;
	
	private static final String STYLE_IN_PLACE_SEARCH_LIST_VIEW = "popup-in-place-search-list-view";
	private static final I18nContentMessages MESSAGES = new I18nContentMessages();

	public GridListViewPanel(DataProvider<K, R> dataProvider) {
		this.dataProvider = dataProvider;

		initializeWidget();
	}

	private void initializeWidget() {
		listeners = new ArrayList<Listener>();
		mainContainer = new VerticalContainer();

		columnPanel = new GridColumnPanel<K, R>(dataProvider);

		mainContainer.setStylePrimaryName("nwt-TableListViewPanel");
		mainContainer.addStyleName(STYLE_IN_PLACE_SEARCH_LIST_VIEW);
		mainContainer.setSpacing(3);
		mainContainer.add(columnPanel);

		initWidget(mainContainer);
	}

	public HorizontalPanel getHeaderColPanelForColumn(Column<?, R> column) {
		return columnPanel.getHeaderColumnPanel(column);
	}

	public Label getHeaderLabelForColumn(Column<?, R> column) {
		return columnPanel.getHeaderColumnLabel(column);
	}

	public Widget getFilterForColumn(Column<?, R> column) {
		return columnPanel.getFilterColumnPanel(column);
	}

	/**
	 * This method will reload all of the data by re-getting it from the data
	 * provider and uses the NeptuneAsyncCallback.
	 */
	public void refresh() {
		dataProvider.getRecords(new NeptuneAsyncCallback<List<R>>() {
			// On failure the count and rows are cleared, but listeners are still notified so they
			// always see the search finish.
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(caught.getLocalizedMessage());
				resetTotalRecordCount();
				columnPanel.updateRecords(new ArrayList<R>());
				notifyAllListeners();
			}

			@Override
			public void onNeptuneSuccess(List<R> result) {
				// A null result counts as zero records.
				setTotalRecordCount( result != null ? result.size() : 0 );
				// The full result is stored first, then shown as rows.
				columnPanel.setResults(result);
				columnPanel.updateRecords(result);
				notifyAllListeners();				}
		});
	}
	
	/**
	 * Reloads the data but only shows the first records, and sets the full
	 * update flag to 'false' to prevent the firing of the entire update.
	 */
	public void quickRefresh(){
		dataProvider.getRecords(new NeptuneAsyncCallback<List<R>>() {
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(caught.getLocalizedMessage());
				resetTotalRecordCount();
				columnPanel.updateRecords(new ArrayList<R>());
				notifyAllListeners();
			}

			@Override
			public void onNeptuneSuccess(List<R> result) {
				// The count reflects the full result, even though at most 10 rows are shown below.
				setTotalRecordCount( result != null ? result.size() : 0 );
				// The untruncated list is stored before it is cut to 10 rows.
				columnPanel.setResults(result);
				if( result != null ){
					if( result.size() > 10 ){
						// subList returns a view backed by the full list, not a copy; for example,
						// 25 results show 10 rows while the label reports 25.
						result = result.subList(0, 10);
					}
				}
				columnPanel.updateRecords(result);
				columnPanel.setFullUpdateFlag(false);
				notifyAllListeners();				}
		});
	}

	/**
	 * This method only resets the results held by the column panel to an empty list.
	 */
	public void clearResults() {
		columnPanel.setResults(new ArrayList<R>());
	}
	
	/**
	 * This method clears any records from the view which includes removing all visible rows.
	 */
	public void clearRecords() {
		resetTotalRecordCount();
		columnPanel.clearRecords();
	}

	/**
	 * @return the totalRecordCount
	 */
	public Integer getTotalRecordCount() {
		return totalRecordCount;
	}

	/**
	 * @param recordCount the totalRecordCount to set
	 */
	public void setTotalRecordCount(Integer recordCount) {
		// Null or negative counts are treated as unknown, not as zero.
		if( recordCount == null || recordCount < 0 ){
			resetTotalRecordCount();
		}else{
			totalRecordCount = recordCount;
			updateRecordCountLabel();
		}
	}
	
	/**
	 * This will reset the total record count to null and update the label that
	 * shows the count to an empty string.
	 */
	private void resetTotalRecordCount(){
		totalRecordCount = null;
		updateRecordCountLabel();
	}
	
	/**
	 * A convenience method to reset the label that shows the number of records.
	 */
	private void updateRecordCountLabel(){
		if(totalRecordCount == null){
			// numRecordsLabel is static on SearchPopup, so every instance of this panel writes to
			// the same label.
			SearchPopup.numRecordsLabel.setText("");
		}else{
			SearchPopup.numRecordsLabel.setText(MESSAGES.labelNumberOfTitlesFound(totalRecordCount));
		}
	}

	public List<Column<?, R>> listVisibleColumns() {
		return columnPanel.listVisibleColumns();
	}

	public List<Widget> listWidgetsForVisibleColumn(Column<?, R> visibleColumn) {
		return columnPanel.listWidgetsForVisibleColumn(visibleColumn);
	}

	public R getRecordForWidget(Widget widget) {
		return columnPanel.getRecordForWidget(widget);
	}

	public List<CheckBox<R>> getDataRowsCheckBoxes() {
		return columnPanel.getDataRowsCheckBoxes();
	}

	public CheckBox<R> getHeaderRowCheckBox() {
		return columnPanel.getHeaderRowCheckBox();
	}

	public List<R> getRecords() {
		return columnPanel.getRecords();
	}

	/**
	 * Will return the list of records that are "selected" which really
	 * represents the list of records that are checked.
	 * 
	 * @return list of records that are checked.
	 */
	public List<R> getSelectedRecords() {
		return columnPanel.listSelectedRecords();
	}

	/**
	 * @return the size of rows that are currently displayed.
	 */
	public int getDataRowCount() {
		return columnPanel.getDataRowCount();
	}

	/**
	 * Will add a listener to the list to be notified when a search request
	 * completes.
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener) {
		// Null and duplicate listeners are ignored, so each listener is notified once per update.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Will remove the provided listener from the list of listeners to notify.
	 * 
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Will notify all listeners of completed "updates" or searches.
	 */
	private void notifyAllListeners() {
		// The list is iterated directly, so a listener must not add or remove listeners from
		// within updated().
		for (Listener listener : listeners) {
			listener.updated();
		}
	}

	public void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
		columnPanel.addSelectionChangeHandler(handler);
	}

	public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
		columnPanel.removeSelectionChangeHandler(handler);
	}

	public GridColumnPanel<K, R> getTableColumnPanel() {
		return columnPanel;
	}

	/**
	 * Called after every refresh or quickRefresh finishes, whether it succeeded or failed.
	 */
	public interface Listener {
		void updated();
	}

}
