package com.sysavio.cms.portal.content.client.title.view.referencedtitles.quicksearch;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.SortFeatureHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view of a database table and provides the view controls for managing that view.
 *
 * @param <K> the data type of the ID column's values
 * @param <R> the data record type
 *
 */
public class SearchPopupTable<K, R extends Record<K>> extends Table<K,R> implements INeptuneWidget
{

    /*---------------------------------------------------------------------
     *                           Member Variables
     *---------------------------------------------------------------------*/

    // The list grid view panel.
    private GridListViewPanel<K, R> gridViewPanel;

    // Internal table object for use by a Sort feature.
    private InternalTable<K, R> internalTable;

    // Wrappers registered with the grid view panel, keyed by the caller's selection change handler.
    private final Map<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>> selectionHandlerWrappers =
            new HashMap<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>>();

    /*---------------------------------------------------------------------
     *                              Constructors
     *---------------------------------------------------------------------*/

    /**
     * Constructor
     *
     * @param dataProvider the data provider
     */
    public SearchPopupTable(DataProvider<K, R> dataProvider)
    {
        // The panel must exist before anything else in the table uses it, so it is built right
        // after the superclass constructor. The sort feature's internal table is created last and
        // wraps this instance.
        super(dataProvider);

        // Instantiate and hook the list grid pane to the data provider.
        gridViewPanel = new GridListViewPanel<K, R>(dataProvider);
        // Every update of the grid panel is passed to the inherited handleListViewUpdated, so the
        // table's own update handling runs after each refresh of the panel.
        gridViewPanel.addListener(new GridListViewPanel.Listener()
        {
            public void updated()
            {
                handleListViewUpdated();
            }

        });

        // Initialize the internal table object.
        internalTable = new InternalTable<K,R>(this);
    }

    /*---------------------------------------------------------------------
     *                               Methods
     *---------------------------------------------------------------------*/

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table#
     * showListView()
     */
    public void showListView()
    {
        // listViewName is the inherited view name, and the shown view is recorded under it.
        showView(gridViewPanel, listViewName);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table#
     * isShowingListView()
     */
    public boolean isShowingListView()
    {
        return isShowingView(gridViewPanel);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table#
     * refresh()
     */
    public void refresh()
    {
        // Make sure the table is initialized.
        if (!isInitialized())
        {
            // Refreshing before initialization completes is rejected. The panel's refresh may
            // finish after this method returns.
            throw new RuntimeException("Cannot refresh the table until " +
                    "initialization completes.");
        }

        // Refresh the data (this call could return before the refresh completes).
        gridViewPanel.refresh();
    }

    public void quickRefresh()
    {
        // Make sure the table is initialized.
        if (!isInitialized())
        {
            // Applies the same initialization rule as refresh, but calls the panel's quickRefresh
            // instead.
            throw new RuntimeException("Cannot refresh the table until " +
                    "initialization completes.");
        }

        // Refresh the data (this call could return before the refresh completes).
        gridViewPanel.quickRefresh();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table#
     * reset()
     */
    public void reset()
    {
        // The no-argument form always resets the table features as well.
        reset(true);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#reset(boolean)
     */
    public void reset(boolean resetFeatures)
    {
        // Make sure the table is initialized.
        if (!isInitialized())
        {
            // A reset is only allowed on an initialized table. Otherwise there is no panel state
            // to clear.
            String msg = "The table must be initialized before being reset.";
            throw new RuntimeException(msg);
        }

        // Reset the list grid view panel.
        gridViewPanel.clearRecords();
        // Swaps the grid for an empty label with no view name. isShowingListView then returns
        // false until showListView is called again.
        showView(new LabelWidget(""), null);

        // Notify the table features that the table is being reset.
        if (resetFeatures)
        {
            // Runs only when resetFeatures is true. After addSortFeature, the sort feature handler
            // is in this list, so reset(true) also resets the sort state.
            for (FeatureHandler<?>fh : featureHandlers)
                fh.reset();
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getRecords()
     */
    public List<R> getRecords()
    {
        return gridViewPanel.getRecords();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getSelectedRecords()
     */
    public List<R> getSelectedRecords()
    {
        return gridViewPanel.getSelectedRecords();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getDataRowCount()
     */
    public int getDataRowCount()
    {
        return gridViewPanel.getDataRowCount();
    }

    public void clearResults()
    {
        // Unlike reset, this skips the initialization check and leaves the displayed view as it
        // is.
        gridViewPanel.clearResults();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getColumns()
     */
    public List<Column<?, R>> getColumns()
    {
        // Only visible columns are listed, so hidden columns are not included.
        return gridViewPanel.listVisibleColumns();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getWidgetsForColumn(com.sysavio.neptune.
     * widgettoolkit.client.widget.composite.table.Column)
     */
    public List<Widget> getWidgetsForColumn(Column<?, R> column)
    {
        return gridViewPanel.listWidgetsForVisibleColumn(column);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getRecordForWidget(com.google.gwt.user.client.ui.Widget)
     */
    private R getRecordForWidget(Widget widget)
    {
        return gridViewPanel.getRecordForWidget(widget);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getRecordForKey(java.lang.Object,
     * com.google.gwt.user.client.rpc.AsyncCallback)
     */
    public void getRecordForKey(K key, AsyncCallback<R> callback)
    {
        // This goes straight to the data provider, not the grid panel. The result arrives later
        // through the callback and depends on what the provider supports.
        dataProvider.getRecord(key, callback);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getFilterWidgetForColumn(com.sysavio.
     * neptune.widgettoolkit.client.widget.composite.table.Column)
     */
    public Widget getFilterWidgetForColumn(Column<?, R> column)
    {
        return gridViewPanel.getFilterForColumn(column);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getHeaderWidgetForColumn(com.sysavio.
     * neptune.widgettoolkit.client.widget.composite.table.Column)
     */
    public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column)
    {
        return gridViewPanel.getHeaderColPanelForColumn(column);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getHeaderWidgetLabelForColumn(com.sysavio.
     * neptune.widgettoolkit.client.widget.composite.table.Column)
     */
    public Label getHeaderWidgetLabelForColumn(Column<?, R> column)
    {
        return gridViewPanel.getHeaderLabelForColumn(column);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getHeaderRowCheckBox()
     */
    public CheckBox<R> getHeaderRowCheckBox()
    {
        return gridViewPanel.getHeaderRowCheckBox();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#getDataRowsCheckBoxes()
     */
    public List<CheckBox<R>> getDataRowsCheckBoxes()
    {
        return gridViewPanel.getDataRowsCheckBoxes();
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#addRefreshListener(com.sysavio.neptune.
     * widgettoolkit.client.widget.composite.table.Table.RefreshListener)
     */
    public void addRefreshListener(final RefreshListener listener)
    {
        // Each call adds a separate wrapper to the panel. Adding the same listener twice means it
        // is notified twice for every update.
        gridViewPanel.addListener(new GridListViewPanel.Listener()
        {
            public void updated()
            {
                listener.updated();
            }
        });
    }

    // Returns the list grid view panel.
    GridListViewPanel<K, R> getGridListViewPanel()
    {
        return gridViewPanel;
    }

    public Integer getTotalRecordCount(){
        return gridViewPanel.getTotalRecordCount();
    }


    public void addSelectionChangeHandler(final SelectionChangeHandler<K,R>handler)
    {
        // Add the handler to the grid view panel, reporting this table as the source.
        SelectionChangeHandler<K, R> wrapper = new SelectionChangeHandler<K, R>(){
            public void onSelectionChange(SelectionChangeEvent<K, R>event){
                // The event is sent again with this table as its source instead of the grid panel.
                // The handler registered with the panel is a new wrapper object, not the one
                // passed in.
                handler.onSelectionChange(new SelectionChangeEvent<K, R>(SearchPopupTable.this,
                        event.getSelectedRecords()));
            }
        };
        selectionHandlerWrappers.put(handler, wrapper);
        gridViewPanel.addSelectionChangeHandler(wrapper);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#removeSelectionChangeHandler(com.sysavio.neptune.
     * widgettoolkit.client.widget.composite.table.events.
     * SelectionChangeHandler)
     */
    public void removeSelectionChangeHandler(SelectionChangeHandler<K,R>handler)
    {
        // Remove the handler from the grid view panel.
        SelectionChangeHandler<K, R> wrapper = selectionHandlerWrappers.remove(handler);
        gridViewPanel.removeSelectionChangeHandler(wrapper != null ? wrapper : handler);
    }

    /* (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.
     * table.Table#addSortFeature(com.sysavio.neptune.widgettoolkit.
     * client.widget.composite.table.feature.SortFeature)
     */
    public void addSortFeature(SortFeature<K,R>sortFeature)
    {
        // Make sure the table is not initialized.
        validateNotInitialized("addSortFeature");

        // Make sure a sort feature hasn't already been set.
        if (hasSortFeature())
        {
            // A table holds at most one sort feature. The feature must also be added before
            // initialization, because validateNotInitialized runs first.
            String msg = "The Sort Feature is already installed, cannot add this feature again.";
            throw new RuntimeException(msg);
        }
        // Instantiate, configure, and register the sort feature handler.
        sortFeatureHandler = new SortFeatureHandler<K, R>(internalTable, sortFeature);
        // The handler works through the internal table built in the constructor. Registering it
        // here is what makes reset(true) reach it.
        featureHandlers.add(sortFeatureHandler);
    }

}
