/*
 * Shows a data provider's records in a list view panel placed inside a main panel that holds one
 * view at a time; detail and empty views are swapped in by name. Features become feature handlers
 * and must be added before initialize. initialize readies the provider once, sets up the columns,
 * initializes each handler, marks the table ready and shows the list. Handlers act on the table
 * through an InternalTable; a feature event reloads the list if it is shown and may send the
 * anchor, built from the view name and each handler's tokens, to the anchor change handlers. After
 * each reload the handlers refresh their controls.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.ExpandingFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.BookmarkFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.DetailFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.PageFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.SortFeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * A table of the records that a data provider gives, with optional features: sorting, paging,
 * detail views and bookmarks. Features are added before initialize; initialize readies the
 * provider and shows the list. The table tells its anchor change handlers of every change of
 * state that the history anchor keeps.
 *
 * @param <K> the type of the keys of the records
 * @param <R> the type of the records
 */
public class Table<K, R extends Record<K>> extends Composite {

    /**
     * Told when the list of the table has been reloaded.
     */
    public interface RefreshListener {
        void updated();
    }

    /**
     * showView compares view names with listViewName.equals, and setListViewName refuses null, so
     * the list view name is never null.
     */
    public static final String DEFAULT_LIST_VIEW_NAME = "";

    protected final DataProvider<K, R> dataProvider;

    /**
     * Kept in the order the features were added; initialize, reset, refresh and the anchor methods
     * walk them in that order, so a later handler's token replaces an earlier one with the same
     * key.
     */
    protected final List<FeatureHandler<?>> featureHandlers = new ArrayList<FeatureHandler<?>>();

    /**
     * Held apart from the list so addSortFeature can allow at most one sort feature.
     */
    protected SortFeatureHandler<K, R> sortFeatureHandler;

    protected String listViewName = DEFAULT_LIST_VIEW_NAME;

    private final SimplePanel mainPanel = new SimpleContainer();

    private final TableListViewPanel<K, R> listViewPanel;

    private final InternalTable<K, R> internalTable;

    private final List<TableViewChangeHandler<K, R>> viewHandlers = new ArrayList<TableViewChangeHandler<K, R>>();

    private final List<TableAnchorChangeHandler> anchorChangeHandlers = new ArrayList<TableAnchorChangeHandler>();

    /**
     * Callbacks of initialize calls made before the provider answers; each one is told of the
     * outcome once, and the list is then emptied.
     */
    private final List<AsyncCallback<Void>> initializationCallbacks = new ArrayList<AsyncCallback<Void>>();

    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    private PageFeature pageFeature;

    /**
     * Null before the first view, after reset, and while a view shown without a name is displayed.
     */
    private String viewName;

    private boolean initialized = false;

    /**
     * Set on the first initialize call and never cleared, even after a failure, so features can no
     * longer be added once any attempt has begun.
     */
    private boolean initializationStarted = false;

    /**
     * True while the provider call is outstanding, so concurrent initialize calls share one
     * provider call.
     */
    private boolean providerInitializing = false;

    public Table(DataProvider<K, R> dataProvider) {
        this(dataProvider, null);
    }

    public Table(DataProvider<K, R> dataProvider, ExpandingFeatureImpl<K, R, ?, ?> expandingFeature) {
        this.dataProvider = dataProvider;
        this.listViewPanel = new TableListViewPanel<K, R>(this, dataProvider,
                (expandingFeature == null) ? null : expandingFeature.getProvider());
        // Turns every reload of the list into a handler refresh and a record count update.
        this.listViewPanel.addListener(new TableListViewPanel.Listener() {
            public void updated() {
                handleListViewUpdated();
            }
        });
        this.internalTable = new InternalTable<K, R>(this);
        mainPanel.setStylePrimaryName("nwt-Table");
        // A placeholder until initialize shows the list, because showView throws before the table
        // is initialized.
        mainPanel.setWidget(new Label(""));
        initWidget(mainPanel);
    }

    // ------------------------------------------------------------------ initialization

    /**
     * Readies the data provider, then shows the (empty) list; the callers refresh it. Callbacks of
     * calls made while the provider is being readied are all told once it is done.
     */
    public void initialize(AsyncCallback<Void> callback) {
        // Already ready: the callback is told at once and nothing is reloaded.
        if (initialized) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        initializationStarted = true;
        if (callback != null) {
            initializationCallbacks.add(callback);
        }
        // A call made while the provider is still working only queues its callback.
        if (providerInitializing) {
            return;
        }
        providerInitializing = true;
        dataProvider.initialize(new NeptuneAsyncCallback<Void>() {
            public void onNeptuneSuccess(Void result) {
                // The order matters: columns come before the handlers' initialize, and initialized
                // must be true before showListView, which throws otherwise. The list is shown
                // before the callbacks run, so they can refresh it.
                providerInitializing = false;
                listViewPanel.initializeColumns();
                for (FeatureHandler<?> handler : featureHandlers) {
                    handler.initialize();
                }
                initialized = true;
                showListView();
                // Copied before the callbacks run, so a callback that calls initialize again
                // cannot change the list while it is being walked.
                List<AsyncCallback<Void>> callbacks = new ArrayList<AsyncCallback<Void>>(initializationCallbacks);
                initializationCallbacks.clear();
                for (AsyncCallback<Void> cb : callbacks) {
                    cb.onSuccess(null);
                }
            }

            public void onNeptuneFailure(Throwable caught) {
                // Clearing the flag lets a later initialize call ask the provider again;
                // initialized stays false.
                providerInitializing = false;
                List<AsyncCallback<Void>> callbacks = new ArrayList<AsyncCallback<Void>>(initializationCallbacks);
                initializationCallbacks.clear();
                for (AsyncCallback<Void> cb : callbacks) {
                    cb.onFailure(caught);
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @throws RuntimeException once initialize has been called
     */
    protected void validateNotInitialized(String operation) {
        // Checks that initialization has started, not that it has finished, so the check also
        // fails while the provider is working and after a failed attempt.
        if (initializationStarted) {
            throw new RuntimeException("The table initialization has already started, cannot perform operation: "
                    + operation + " after initialization.");
        }
    }

    // ------------------------------------------------------------------ features

    public void addSortFeature(SortFeature<K, R> sortFeature) {
        validateNotInitialized("addSortFeature");
        // Only the sort and page features are limited to one; detail and bookmark features may be
        // added more than once.
        if (hasSortFeature()) {
            throw new RuntimeException("The Sort Feature is already installed, cannot add this feature again.");
        }
        sortFeatureHandler = new SortFeatureHandler<K, R>(internalTable, sortFeature);
        featureHandlers.add(sortFeatureHandler);
    }

    protected boolean hasSortFeature() {
        return sortFeatureHandler != null;
    }

    public SortFeature<K, R> getSortFeature() {
        return (sortFeatureHandler == null) ? null : sortFeatureHandler.getFeature();
    }

    public void addPageFeature(PageFeature pageFeature) {
        validateNotInitialized("addPageFeature");
        if (this.pageFeature != null) {
            throw new RuntimeException("The Page Feature is already installed, cannot add this feature again.");
        }
        this.pageFeature = pageFeature;
        featureHandlers.add(new PageFeatureHandler(internalTable, pageFeature));
    }

    public PageFeature getPageFeature() {
        return pageFeature;
    }

    public void addDetailFeature(DetailFeature<K, R> detailFeature) {
        validateNotInitialized("addDetailFeature");
        featureHandlers.add(new DetailFeatureHandler<K, R>(internalTable, detailFeature));
    }

    public void addBookmarkFeature(BookmarkFeature bookmarkFeature) {
        validateNotInitialized("addBookmarkFeature");
        featureHandlers.add(new BookmarkFeatureHandler(internalTable, bookmarkFeature));
    }

    // ------------------------------------------------------------------ views

    public String getViewName() {
        return viewName;
    }

    public String getListViewName() {
        return listViewName;
    }

    public void setListViewName(String listViewName) {
        validateNotInitialized("setListViewName");
        if (listViewName == null) {
            throw new IllegalArgumentException("The list view name cannot be null.");
        }
        this.listViewName = listViewName;
    }

    /**
     * Shows a view of the table under a name (null for a view that the anchor does not keep).
     */
    protected void showView(Widget view, String name) {
        // Throws before initialization completes; every view change, including reset's empty view,
        // goes through here.
        if (!isInitialized()) {
            throw new RuntimeException("Cannot set the table view before the table is initialized.");
        }
        mainPanel.setWidget(view);
        String oldViewName = this.viewName;
        this.viewName = name;
        // Handlers hear onShowListView only when the view moves to the list from another name.
        // Example: a detail view "d" followed by the list "" fires it, while showing the list
        // again while it is shown does not; reset sets the name to null, so the list shown
        // afterwards fires it again.
        if (listViewName.equals(name) && !listViewName.equals(oldViewName)) {
            // Iterates over a copy, so handlers may add or remove handlers while being notified.
            for (TableViewChangeHandler<K, R> handler : new ArrayList<TableViewChangeHandler<K, R>>(viewHandlers)) {
                handler.onShowListView(new TableViewEvent());
            }
        }
    }

    protected boolean isShowingView(Widget view) {
        return mainPanel.getWidget() == view;
    }

    public void showListView() {
        showView(listViewPanel, listViewName);
    }

    public boolean isShowingListView() {
        return isShowingView(listViewPanel);
    }

    void showDetailView(Widget view, String name, TableDetailViewEvent<K, R> event) {
        showView(view, name);
        // Unlike the list view, detail handlers are told on every call, even when the same view
        // name is shown twice.
        for (TableViewChangeHandler<K, R> handler : new ArrayList<TableViewChangeHandler<K, R>>(viewHandlers)) {
            handler.onShowDetailView(event);
        }
    }

    public void addTableViewChangeHandler(TableViewChangeHandler<K, R> handler) {
        // Null handlers and handlers already added are ignored.
        if (handler != null && !viewHandlers.contains(handler)) {
            viewHandlers.add(handler);
        }
    }

    public void removeTableViewChangeHandler(TableViewChangeHandler<K, R> handler) {
        viewHandlers.remove(handler);
    }

    // ------------------------------------------------------------------ anchor

    /**
     * @return the view name and the tokens of every feature
     */
    public TableAnchor getTableAnchor() {
        // The view name is null while reset's empty view is shown; handlers that return null
        // tokens add nothing.
        TableAnchor anchor = new TableAnchor();
        anchor.setViewName(viewName);
        for (FeatureHandler<?> handler : featureHandlers) {
            Map<String, String> tokens = handler.getAnchorTokens();
            if (tokens != null) {
                anchor.getTokens().putAll(tokens);
            }
        }
        return anchor;
    }

    /**
     * Puts the table in the state of the anchor: the list, with each feature's tokens applied.
     */
    public void setTableAnchor(TableAnchor anchor) {
        // Requires an initialized table, because reset throws otherwise. Reset clears the records
        // and puts the features back to their first state, and showing the list then fires
        // onShowListView. Each handler then applies its tokens; if one of them moves to a detail
        // view, the list is not reloaded.
        reset();
        showListView();
        for (FeatureHandler<?> handler : featureHandlers) {
            handler.setAnchor(anchor);
        }
        if (isShowingListView()) {
            refresh();
        }
    }

    public void addAnchorChangeHandler(TableAnchorChangeHandler handler) {
        if (handler != null && !anchorChangeHandlers.contains(handler)) {
            anchorChangeHandlers.add(handler);
        }
    }

    public void removeAnchorChangeHandler(TableAnchorChangeHandler handler) {
        anchorChangeHandlers.remove(handler);
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return anchorChangeNotifier;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
    }

    /**
     * Tells the anchor change handlers of the table's current anchor.
     */
    public void updateAnchor() {
        // One anchor is built and shared by every handler; the list is copied so handlers may
        // unregister during the call.
        TableAnchorChangeEvent event = new TableAnchorChangeEvent(getTableAnchor());
        for (TableAnchorChangeHandler handler : new ArrayList<TableAnchorChangeHandler>(anchorChangeHandlers)) {
            handler.onAnchorChange(event);
        }
    }

    // ------------------------------------------------------------------ data

    public void refresh() {
        // Both refresh methods throw until the provider has been readied.
        if (!isInitialized()) {
            throw new RuntimeException("Cannot refresh the table until initialization completes.");
        }
        listViewPanel.refresh();
    }

    public void quickRefresh() {
        if (!isInitialized()) {
            throw new RuntimeException("Cannot refresh the table until initialization completes.");
        }
        listViewPanel.quickRefresh();
    }

    public void reset() {
        reset(true);
    }

    /**
     * Clears the records and shows an empty view; the features go back to their first state if
     * asked.
     */
    public void reset(boolean resetFeatures) {
        if (!isInitialized()) {
            throw new RuntimeException("The table must be initialized before being reset.");
        }
        listViewPanel.clearRecords();
        // The empty view has a null name, so the next showListView counts as a change of view.
        showView(new Label(""), null);
        if (resetFeatures) {
            for (FeatureHandler<?> handler : featureHandlers) {
                handler.reset();
            }
        }
    }

    /**
     * Unlike reset, this neither checks initialization nor changes the view or the features.
     */
    public void clearRecords() {
        listViewPanel.clearRecords();
    }

    public void clearResults() {
        listViewPanel.clearResults();
    }

    /**
     * Called after each reload of the list: the record count becomes the paging's count when it
     * is known, and the features redraw their controls.
     */
    protected void handleListViewUpdated() {
        // A negative page count leaves the panel's total as it was, so the paging only overrides
        // the total when the count is known.
        if (pageFeature != null && pageFeature.getRecordCount() >= 0) {
            listViewPanel.setTotalRecordCount(pageFeature.getRecordCount());
        }
        for (FeatureHandler<?> handler : featureHandlers) {
            handler.refresh();
        }
    }

    void handleFeatureEvent(FeatureEvent event) {
        // Only the list is reloaded; a detail view stays as it is, while the anchor can still be
        // updated.
        if (isShowingListView()) {
            refresh();
        }
        if (event.isAnchorChangeRequired()) {
            updateAnchor();
        }
    }

    public List<R> getRecords() {
        return listViewPanel.getRecords();
    }

    public List<R> getSelectedRecords() {
        return listViewPanel.getSelectedRecords();
    }

    public int getDataRowCount() {
        return listViewPanel.getDataRowCount();
    }

    public Integer getTotalRecordCount() {
        return listViewPanel.getTotalRecordCount();
    }

    public void setTotalRecordCount(Integer total) {
        listViewPanel.setTotalRecordCount(total);
    }

    public List<Column<?, R>> getColumns() {
        return listViewPanel.listVisibleColumns();
    }

    public List<Widget> getWidgetsForColumn(Column<?, R> column) {
        return listViewPanel.listWidgetsForVisibleColumn(column);
    }

    R getRecordForWidget(Widget widget) {
        return listViewPanel.getRecordForWidget(widget);
    }

    public void getRecordForKey(K key, AsyncCallback<R> callback) {
        // Goes straight to the provider, so the key need not be on the current page.
        dataProvider.getRecord(key, callback);
    }

    /**
     * @return the place beside the column's header where a filter widget goes
     */
    public Widget getFilterWidgetForColumn(Column<?, R> column) {
        return listViewPanel.getFilterForColumn(column);
    }

    public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column) {
        return listViewPanel.getHeaderColPanelForColumn(column);
    }

    public Label getHeaderWidgetLabelForColumn(Column<?, R> column) {
        return listViewPanel.getHeaderLabelForColumn(column);
    }

    public CheckBox<R> getHeaderRowCheckBox() {
        return listViewPanel.getHeaderRowCheckBox();
    }

    public List<CheckBox<R>> getDataRowsCheckBoxes() {
        return listViewPanel.getDataRowsCheckBoxes();
    }

    public void addSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        listViewPanel.addSelectionChangeHandler(handler);
    }

    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler) {
        listViewPanel.removeSelectionChangeHandler(handler);
    }

    public void addRefreshListener(final RefreshListener listener) {
        // Each call wraps the listener in a new panel listener, so adding the same listener twice
        // makes it run twice per reload, and nothing here removes it.
        listViewPanel.addListener(new TableListViewPanel.Listener() {
            public void updated() {
                listener.updated();
            }
        });
    }

    /**
     * Adds a widget (a button, a list of actions) below the list.
     */
    public void registerWidgetOnActionContainer(Widget widget) {
        // The widget goes into the list view panel's action container, the one that
        // getActionContainer also returns.
        listViewPanel.getActionContainer().add(widget);
    }

    public HorizontalContainer getActionContainer() {
        return listViewPanel.getActionContainer();
    }

    public SimpleContainer getPaginationPanel() {
        return listViewPanel.getPaginationPanel();
    }

    public HorizontalContainer getTopPanel() {
        return listViewPanel.getTopPanel();
    }

    public HorizontalContainer getBottomPanel() {
        return listViewPanel.getBottomPanel();
    }
}
