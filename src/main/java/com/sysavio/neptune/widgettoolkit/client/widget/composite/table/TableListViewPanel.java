/*
 * Puts a record count line above a TableColumnPanel, and containers for actions and paging below
 * it. refresh and quickRefresh ask the data provider for records, set the count from the size of
 * the result, refill the grid and then call updated() on each listener. Call initializeColumns
 * before the first refresh, because data rows draw cells only for the columns drawn in the header.
 * Most other methods forward to the column panel.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingDataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The list view of a table: the record count above the grid, the action buttons and the paging
 * bar below it. Its records come from the data provider on every refresh.
 */
class TableListViewPanel<K, R extends Record<K>> extends Composite {

    /**
     * updated() runs after each fetch ends, whether it succeeds or fails, and after clearResults.
     */
    interface Listener {
        void updated();
    }

    /**
     * Created through GWT deferred binding, which supplies the localized label texts.
     */
    private final NeptuneWidgetConstants constants = GWT.create(NeptuneWidgetConstants.class);

    private final DataProvider<K, R> dataProvider;

    private final TableColumnPanel<K, R> columnPanel;

    private final HorizontalContainer topPanel = new HorizontalContainer();

    private final HorizontalContainer bottomPanel = new HorizontalContainer();

    private final HorizontalContainer actionContainer = new HorizontalContainer();

    private final SimpleContainer paginationPanel = new SimpleContainer();

    private final Label numRecordsLabel = new Label("");

    private final List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Null means no count is known, and the label then stays empty.
     */
    private Integer totalRecordCount = null;

    TableListViewPanel(Object table, DataProvider<K, R> dataProvider, ExpandingDataProvider<R, ?, ?> expandingProvider) {
        this.dataProvider = dataProvider;
        // The table object becomes the source of the column panel's selection change events.
        this.columnPanel = new TableColumnPanel<K, R>(table, dataProvider, expandingProvider);

        Label numRecordsLabelFront = new Label(constants.recordsLabel());
        numRecordsLabelFront.setStyleName("nwt_HeaderSection_label");
        numRecordsLabel.setStyleName("nwt_HeaderSection_count");
        HorizontalContainer recordCount = new HorizontalContainer();
        recordCount.add(numRecordsLabelFront);
        recordCount.add(numRecordsLabel);
        topPanel.add(recordCount);
        topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
        topPanel.setWidth("100%");

        actionContainer.setStylePrimaryName("nwt-TableListViewPanel-actions");
        paginationPanel.setStylePrimaryName("nwt-TableListViewPanel-paging");
        bottomPanel.add(paginationPanel);
        bottomPanel.setWidth("100%");

        VerticalContainer main = new VerticalContainer();
        main.setStylePrimaryName("nwt-TableListViewPanel");
        main.setSpacing(3);
        main.setWidth("100%");
        main.add(topPanel);
        main.add(columnPanel);
        main.add(actionContainer);
        main.add(bottomPanel);
        initWidget(main);
    }

    /**
     * Draws the header of the grid; called once the provider is ready.
     */
    void initializeColumns() {
        // The count line is shown or hidden on each call, following the provider's flag.
        topPanel.setVisible(dataProvider.isRecordCountEnabled());
        columnPanel.initializeColumns();
    }

    /**
     * Empties the grid at once, so the old rows disappear while the fetch runs. quickRefresh alone
     * keeps them until the result arrives.
     */
    void refresh() {
        columnPanel.clearRecords();
        quickRefresh();
    }

    void quickRefresh() {
        dataProvider.getRecords(new NeptuneAsyncCallback<List<R>>() {
            public void onNeptuneSuccess(List<R> result) {
                // The count is the size of the returned list, and a null list counts as 0.
                setTotalRecordCount(result == null ? 0 : result.size());
                columnPanel.updateRecords(result);
                notifyListeners();
            }

            public void onNeptuneFailure(Throwable caught) {
                // On failure the user sees the message, the count is cleared and the grid is
                // emptied; listeners are still told.
                Window.alert(caught.getMessage());
                setTotalRecordCount(null);
                columnPanel.updateRecords(new ArrayList<R>());
                notifyListeners();
            }
        });
    }

    /**
     * Unlike clearResults, this does not tell the listeners.
     */
    void clearRecords() {
        setTotalRecordCount(null);
        columnPanel.clearRecords();
    }

    void clearResults() {
        clearRecords();
        notifyListeners();
    }

    Integer getTotalRecordCount() {
        return totalRecordCount;
    }

    void setTotalRecordCount(Integer count) {
        // Null or negative counts both clear the label. For example, 12 shows "(12)" and -1 shows
        // an empty label.
        totalRecordCount = (count == null || count.intValue() < 0) ? null : count;
        numRecordsLabel.setText(totalRecordCount == null ? "" : "(" + totalRecordCount + ")");
    }

    void addListener(Listener listener) {
        // Null listeners and listeners already in the list are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners() {
        // Iterates over a copy, so a listener may add listeners while being called.
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            listener.updated();
        }
    }

    TableColumnPanel<K, R> getColumnPanel() {
        return columnPanel;
    }

    HorizontalContainer getActionContainer() {
        return actionContainer;
    }

    SimpleContainer getPaginationPanel() {
        return paginationPanel;
    }

    HorizontalContainer getTopPanel() {
        return topPanel;
    }

    HorizontalContainer getBottomPanel() {
        return bottomPanel;
    }

    /**
     * The methods from here down forward to the column panel.
     */
    List<Column<?, R>> listVisibleColumns() {
        return columnPanel.listVisibleColumns();
    }

    List<Widget> listWidgetsForVisibleColumn(Column<?, R> column) {
        return columnPanel.listWidgetsForVisibleColumn(column);
    }

    R getRecordForWidget(Widget widget) {
        return columnPanel.getRecordForWidget(widget);
    }

    /**
     * This call can draw the header when it has not been drawn yet.
     */
    HorizontalPanel getHeaderColPanelForColumn(Column<?, R> column) {
        return columnPanel.getHeaderColumnPanel(column);
    }

    Label getHeaderLabelForColumn(Column<?, R> column) {
        return columnPanel.getHeaderColumnLabel(column);
    }

    /**
     * Null until the header has been drawn.
     */
    Widget getFilterForColumn(Column<?, R> column) {
        return columnPanel.getFilterPanel(column);
    }

    List<R> getRecords() {
        return columnPanel.getRecords();
    }

    List<R> getSelectedRecords() {
        return columnPanel.listSelectedRecords();
    }

    int getDataRowCount() {
        return columnPanel.getDataRowCount();
    }

    CheckBox<R> getHeaderRowCheckBox() {
        return columnPanel.getHeaderRowCheckBox();
    }

    List<CheckBox<R>> getDataRowsCheckBoxes() {
        return columnPanel.getDataRowsCheckBoxes();
    }

    void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        columnPanel.addSelectionChangeHandler(handler);
    }

    void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        columnPanel.removeSelectionChangeHandler(handler);
    }
}
