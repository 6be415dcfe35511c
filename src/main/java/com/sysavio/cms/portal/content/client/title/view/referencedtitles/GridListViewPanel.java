/*
 * Wraps GridColumnPanel in a vertical layout: a record-count header, the grid, an action container
 * and a bottom panel holding a pagination container. refresh and quickRefresh request records
 * asynchronously from the data provider and, on success, set the count label, store the full
 * result list in the grid panel and draw rows; quickRefresh draws at most the first ten. On
 * failure an alert is shown, the count is blanked and the grid emptied. Registered listeners are
 * told after every load, whatever its outcome. Most other methods pass straight through to the
 * grid panel.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.i18n.NeptuneWidgetConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

class GridListViewPanel<K, R extends Record<K>> extends Composite {

    /**
     * Callback run after each refresh or quickRefresh completes, whether it succeeded or failed.
     */
    public interface Listener {
        public void updated();
    }

    private final DataProvider<K, R> dataProvider;

    private GridColumnPanel<K, R> columnPanel;

    private HorizontalContainer topPanel;

    private HorizontalContainer bottomPanel;

    private LabelWidget numRecordsLabel;

    private HorizontalContainer actionContainer;

    private SimpleContainer paginationPanel;

    private List<Listener> listeners;

    private VerticalContainer mainContainer;

    /**
     * Null means no count is known, in which case the count label is blank.
     */
    private Integer totalRecordCount = null;

    /**
     * Deferred-binding instance of the toolkit's localized constants; it supplies the text in
     * front of the record count.
     */
    protected NeptuneWidgetConstants constants = (NeptuneWidgetConstants) GWT.create(NeptuneWidgetConstants.class);

    /*
     * ------------------------------------------------
     * Constructors
     * ------------------------------------------------
     */

    public GridListViewPanel(final DataProvider<K, R> dataProvider) {
        this.dataProvider = dataProvider;

        initializeWidget();
    }

    /*
     * ------------------------------------------------
     * Initialization methods
     * ------------------------------------------------
     */

    private void initializeWidget() {

        // The listener list is created before anything else, so notifyAllListeners can iterate it
        // as soon as a load completes.
        listeners = new ArrayList<Listener>();
        mainContainer = new VerticalContainer();

        // wire up components
        initTopPanel();
        // Both panels must be built here, before the adds below, because the adds place topPanel
        // and bottomPanel in the main container.
        initBottomPanel();

        actionContainer = new HorizontalContainer();
        columnPanel = new GridColumnPanel<K, R>(dataProvider);


        // layout components
        mainContainer.setStylePrimaryName("nwt-TableListViewPanel");
        mainContainer.setSpacing(3);

        actionContainer.setStylePrimaryName("nwt-TableListViewPanel-actions");

        mainContainer.add(topPanel);
        // The order of these adds is the top-to-bottom order on screen.
        mainContainer.add(columnPanel);
        mainContainer.add(actionContainer);
        mainContainer.add(bottomPanel);

        initWidget(mainContainer);
    }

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
        // The count header is hidden when the provider disables record counts, but the label text
        // is still updated on every load.
        topPanel.setVisible(dataProvider.isRecordCountEnabled());
        topPanel.setWidth("100%");
    }

    private void initBottomPanel() {
        paginationPanel = new SimpleContainer();
        paginationPanel.setStylePrimaryName("nwt-TableListViewPanel-paging");

        bottomPanel = new HorizontalContainer();
        bottomPanel.add(paginationPanel);
        bottomPanel.setWidth("100%");
    }

    /*
     * ------------------------------------------------
     * Column Panel relationship
     * ------------------------------------------------
     */

    public HorizontalPanel getHeaderColPanelForColumn(Column<?, R> column) {
        return columnPanel.getHeaderColumnPanel(column);
    }

    public Label getHeaderLabelForColumn(Column<?, R> column) {
        return columnPanel.getHeaderColumnLabel(column);
    }

    /*
     * ------------------------------------------------
     * Data refresh call
     * ------------------------------------------------
     */

    public void refresh() {
        // Every visible row is drawn from the result; the grid panel also keeps the same list as
        // its results for the select-all checkbox.
        dataProvider.getRecords(new
                NeptuneAsyncCallback<List<R>>() {
                    public void onNeptuneFailure(Throwable caught) {
                        Window.alert(caught.getLocalizedMessage());

                        // clear results
                        resetTotalRecordCount();
                        // The grid is emptied, but the results stored in the grid panel are left
                        // as they were after the last successful load.
                        columnPanel.updateRecords(new ArrayList<R>());
                        notifyAllListeners();
                    }

                    @Override
                    public void onNeptuneSuccess(List<R> result) {
                        // A null result counts as 0 and shows "(0)". As in quickRefresh, the
                        // column panel's results are set here.
                        setTotalRecordCount(result != null ? result.size() : 0);
                        columnPanel.setResults(result);
                        columnPanel.updateRecords(result);
                        notifyAllListeners();
                    }
                });
    }


    /**
     * Same as refresh, except that at most ten rows are drawn.
     */
    public void quickRefresh() {
        dataProvider.getRecords(new
                NeptuneAsyncCallback<List<R>>() {
                    public void onNeptuneFailure(Throwable caught) {
                        Window.alert(caught.getLocalizedMessage());

                        // clear results
                        resetTotalRecordCount();
                        columnPanel.updateRecords(new ArrayList<R>());
                        notifyAllListeners();
                    }

                    @Override
                    public void onNeptuneSuccess(List<R> result) {
                        // The count reflects the whole result, not the rows shown: a result of 25
                        // records shows "(25)" above ten rows.
                        setTotalRecordCount(result != null ? result.size() : 0);
                        // The full list is stored before it is cut down, so ticking the select-all
                        // checkbox later redraws every result, not just the first ten.
                        columnPanel.setResults(result);
                        // show only the first 10 records, the full list is kept as results
                        if (result != null && result.size() > 10) {
                            // subList is a view over the first ten entries of the same list, not a
                            // separate copy.
                            result = result.subList(0, 10);
                        }
                        columnPanel.updateRecords(result);
                        notifyAllListeners();
                    }
                });
    }

    /*
     * ------------------------------------------------
     * TotalRecordCount methods
     * ------------------------------------------------
     */

    public void clearRecords() {
        // The count label is blanked as well as the rows, so both stay in step after clearing.
        resetTotalRecordCount();
        columnPanel.clearRecords();
    }

    public Integer getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(Integer recordCount) {
        // Null or negative counts blank the label, so -1 shows nothing and 5 shows "(5)".
        if (recordCount == null || recordCount < 0) {
            resetTotalRecordCount();
        } else {
            this.totalRecordCount = recordCount;
            updateRecordCountLabel();
        }
    }

    private void resetTotalRecordCount() {
        this.totalRecordCount = null;
        updateRecordCountLabel();
    }

    private void updateRecordCountLabel() {
        if (totalRecordCount == null) {
            numRecordsLabel.setText("");
        } else {
            numRecordsLabel.setText("(" + totalRecordCount + ")");
        }
    }

    /*
     * ------------------------------------------------
     * Accessor to pagination panel
     * ------------------------------------------------
     */

    public SimpleContainer getPaginationPanel() {
        return paginationPanel;
    }

    /*
     * ------------------------------------------------
     * Accessor methods for column widget list
     * ------------------------------------------------
     */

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

    /*
     * ------------------------------------------------
     * Accessors for action container and record change listener
     * ------------------------------------------------
     */

    public HorizontalContainer getActionContainer() {
        return actionContainer;
    }

    public List<R> getRecords() {
        return columnPanel.getRecords();
    }

    public List<R> getSelectedRecords() {
        return columnPanel.listSelectedRecords();
    }

    public int getDataRowCount() {
        return columnPanel.getDataRowCount();
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /*
     * ------------------------------------------------
     * Event notification methods
     * ------------------------------------------------
     */

    private void notifyAllListeners() {
        // Listeners run in the order they were added, and each is called once per load.
        for (Listener listener : listeners) {
            listener.updated();
        }
    }

    /*
     * ------------------------------------------------
     * Delegate methods
     * ------------------------------------------------
     */

    public void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        // Handlers are held by the grid panel, which fires them on checkbox clicks; this panel
        // only passes them along.
        columnPanel.addSelectionChangeHandler(handler);
    }

    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        columnPanel.removeSelectionChangeHandler(handler);
    }

    /*
     * ------------------------------------------------
     * Other accessors
     * ------------------------------------------------
     */

    public GridColumnPanel<K, R> getTableColumnPanel() {
        return columnPanel;
    }

    public HorizontalContainer getTopPanel() {
        return topPanel;
    }

    public HorizontalContainer getBottomPanel() {
        return bottomPanel;
    }

}
