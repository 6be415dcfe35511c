package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SelectionChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.CheckBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl.FeatureHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A reduced API version of a Table, for use in displaying a quick search table.
 * It wraps a GridListViewPanel which displays the records supplied by a DataProvider.
 * &lt;K&gt; is the type of ID (e.g Long)
 * &lt;R&gt; is the type of data being shown (a data type extending/implementing a Record&lt;K&gt; object)
 */
public class SearchPopupTable<K, R extends Record<K>> extends Composite implements INeptuneWidget
{
    //we are only wrapping one of these
    private GridListViewPanel<K, R> gridViewPanel;
    
    private final SimplePanel mainPanel;

    private final DataProvider<K, R> dataProvider;
    
    private String viewName = null;

    private String listViewName = DEFAULT_LIST_VIEW_NAME;
    
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    
    //we keep my own collection for this
    private final List<TableAnchorChangeHandler> anchorChangeHandlers = new ArrayList<TableAnchorChangeHandler>();
    
    //we keep a collection for view change handlers
    private final List<TableViewChangeHandler<K, R>> viewHandlers = new ArrayList<TableViewChangeHandler<K, R>>();
    
    //we keep the wrapper registered with the grid for each selection handler
    private final Map<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>> selectionHandlers = new HashMap<SelectionChangeHandler<K, R>, SelectionChangeHandler<K, R>>();
    
    //we keep a hold of our own initialization settings
    private final List<FeatureHandler<?>> featureHandlers;
    /**
     * Set only after the provider initializes successfully. While it is false, showView, refresh,
     * quickRefresh and reset all throw.
     */
    private boolean initialized = false;
    /**
     * Set by the first initialize call and never cleared, even if the provider fails, so
     * setListViewName throws from then on.
     */
    private boolean initializationStarted = false;
    /**
     * Prevents a second provider initialization from starting while one is pending. It is cleared
     * on success or failure, so calling initialize again after a failure starts the provider
     * again.
     */
    private boolean providerInitializing = false;
    /**
     * Collects callbacks from every initialize call made while the provider is pending. All of
     * them are notified once and then cleared.
     */
    private List<AsyncCallback<Void>> initializationCallbacks = new ArrayList<AsyncCallback<Void>>();

    /**
     * showView calls equals on the list view name, so it must stay non-null. setListViewName
     * rejects null for the same reason.
     */
    private static final String DEFAULT_LIST_VIEW_NAME = "";
    
    /**
     * Sets the properties of a new simple table which displays the records in the data provider
     * @param dataProvider
     */
     public SearchPopupTable(DataProvider<K, R> dataProvider)
    {
        //we wrap a GridListViewPanel
        gridViewPanel = new GridListViewPanel<K, R>(dataProvider);
        // On every list view update, each feature handler refreshes its label.
        gridViewPanel.addListener(new GridListViewPanel.Listener()
        {
            public void updated()
            {
                 handleListViewUpdated();
            }
        });
        this.dataProvider = dataProvider;
        featureHandlers = new ArrayList<FeatureHandler<?>>();
        
        //create and initialize our table's container panel
        mainPanel = new SimpleContainer();
        mainPanel.setStylePrimaryName("nwt-Table");
        // Placeholder shown until initialization completes and the list view replaces it.
        mainPanel.setWidget(new LabelWidget(""));

        //we must call initWidget() to ensure the panel gets attached
        initWidget(mainPanel);
    }
    
    //======================================================================
    // TABLE INITIALIZATION METHODS
    //======================================================================
    
    /**
     * Prepares the table for use and initializes its data provider
     * @param callback - the callback to be notified when the initialization and provider loading complete
     */
    public synchronized void initialize(final AsyncCallback<Void> callback)
    {
        //if we are already initialized we can just call our callback and return (it is possible the table is reused to a degree or our callback is null)
        if (initialized) {

            // A null callback is allowed. An initialized table answers at once and does not touch
            // the provider again.
            if (callback != null)
            {
                callback.onSuccess(null);
            }

            return;
        }
        
        //we flip the initialization started flag
        initializationStarted = true;

        //we add the callback to the list if it is not null
        //NOTE: we must add this callback before we check to see if the provider is initializing otherwise we 
        //  might have a synchronization race condition where we fail to add the callback but should
        if (callback != null)
        {   
            // Queued before the provider is started. If the provider completes inside
            // dataProvider.initialize itself, the success handler runs before this method returns,
            // and a callback added after that call would never be notified.
            initializationCallbacks.add(callback);
        }
        
        //now before we setup our provider we check if it is currently initializing, no
        // need to initialize it multiple times
        if (!providerInitializing)
        {
            //set the flag that our provider is initializing
            providerInitializing = true;
            
            //and now initialize our provider
            dataProvider.initialize(new NeptuneAsyncCallback<Void>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    handleProviderInitializationFailure(caught);
                }

                public void onNeptuneSuccess(Void result)
                {
                    handleProviderInitializationSuccess(result);
                }
            });
        }
    }

    /**
     * Public entry point for checking if the table is initialized
     */
    public synchronized boolean isInitialized()
    {
        return initialized;
    }

    /**
     * checks that the table initialization has not started yet
     * @param operation - the text value for the operation, used for error message
     */
    private synchronized void validateNotInitialized(String operation)
    {
        // Any initialize call counts, including one still pending or one that has failed.
        if (initializationStarted)
        {
            String msg = "The table initialization has already started, cannot perform operation: " + operation + " after initialization.";
            throw new RuntimeException(msg);
        }
    }

    /**
     * simple method which is used when there is a problem loading initialization
     * @param error
     */
    private synchronized void handleProviderInitializationFailure(Throwable error)
    {
        // Cleared first so that the next initialize call starts the provider again.
        providerInitializing = false;
        
        List<AsyncCallback<Void>> callbacks = initializationCallbacks;
        initializationCallbacks = new ArrayList<AsyncCallback<Void>>();
        for (AsyncCallback<Void> callback : callbacks)
        {
            // Each callback is isolated so that one throwing does not stop the rest from being
            // notified. The exception is dropped.
            try { 
                callback.onFailure(error);
            } catch (Exception e) {
                //TODO log
            }
        }
        
        // Emptied so that a retry does not notify these callbacks a second time.
        callbacks.clear();
    }
    
    /**
     * function is called on initialization success
     * @param result
     */
    private synchronized void handleProviderInitializationSuccess(Void result)
    {
        providerInitializing = false;
        
        //we loop through our feature handlers and let them know we are ready for work
        for (FeatureHandler<?> handler : featureHandlers)
        {
            // Feature handlers are initialized before initialized is set and before showListView.
            // showListView must come after the flag, because showView throws while the table is
            // not initialized.
            handler.initialize();
        }
        
        //mark us as initialized
        initialized = true;
        
        //show the list view which will trigger a list view render
        showListView();
        
        //notify the callbacks
        for (AsyncCallback<Void> callback : initializationCallbacks)
        {
            // As on failure, a throwing callback is ignored so later callbacks still run. By this
            // point the list view is already shown.
            try { 
                callback.onSuccess(result);
            } catch (Exception e) {
                //TODO log
            }
        }
        
        // Cleared because later initialize calls take the early return and never reach this list.
        initializationCallbacks.clear();
    }
    
    //======================================================================
    // TABLE VIEW METHODS
    //======================================================================
    
    public String getViewName()
    {
        return viewName;
    }
    
    public String getListViewName()
    {
        return listViewName;
    }
    
    public void setListViewName(String listViewName)
    {
        // Must be set before the first initialize call, because showView compares view names
        // against it.
        validateNotInitialized("setListViewName");
        
        if (listViewName == null)
        {
            throw new IllegalArgumentException("The list view name cannot be null.");
        }
        
        this.listViewName = listViewName;
    }
    
    /**
     * This method is used as the entry point for setting the view the table is currently showing.
     * @param view - the view to show
     * @param viewName - the view name (can be null to indicate this is not a tracked view)
     */
    void showView(Widget view, String viewName)
    {
        //don't allow the view to be set until the table is initialized
        if (!isInitialized())
        {
            String msg = "Cannot set the table view before the table is initialized.";
            throw new RuntimeException(msg);
        }
        
        //set the current widget in the main panel
        mainPanel.setWidget(view);
        // The old name is kept to detect a switch. The list view event fires only when the new
        // name equals listViewName and the old one does not. Showing the list view twice in a row
        // fires it once.
        String oldViewName = this.viewName;
        this.viewName = viewName;
        
        //check if we are switching to the list view from another view
        if (listViewName.equals(viewName) && !listViewName.equals(oldViewName))
        {
            fireTableListViewEvent(new TableViewEvent());
        }
    }
    
    /**
     * helper method used to check if the given view is currently displayed in the table
     * @param view
     */
    boolean isShowingView(Widget view)
    {
        // Identity comparison, so this is true only for the exact widget instance last passed to
        // showView.
        return (mainPanel.getWidget() == view);
    }
    
    /**
     * entry point for setting the table to the default list view (named by the list view name)
     */
    public void showListView()
    {
        showView(gridViewPanel, listViewName);
    }
    
    /**
     * This method can be used assuming the table is initialized to determine if the main table list view, the default state,
     * is being shown in the table.
     */
    public boolean isShowingListView()
    {
        return isShowingView(gridViewPanel);
    }
    
    //======================================================================
    // TABLE VIEW CHANGE HANDLERS METHODS
    //======================================================================
    
    public void addTableViewChangeHandler(TableViewChangeHandler<K, R> handler)
    {
        // Null handlers and handlers already present (by equals) are ignored, so each handler is
        // notified once per event.
        if ((handler != null) && !viewHandlers.contains(handler))
        {
            viewHandlers.add(handler);
        }
    }
    
    public void removeTableViewChangeHandler(TableViewChangeHandler<K, R> handler)
    {
        viewHandlers.remove(handler);
    }
    
    /**
     * This method iterates through the table view handlers and fires the single param to their list view handler
     * @param event - the table list view event instance
     */
    private void fireTableListViewEvent(TableViewEvent event)
    {
        for (TableViewChangeHandler<K, R> handler : viewHandlers)
        {
            handler.onShowListView(event);
        }
    }
    
    //======================================================================
    // TABLE ANCHOR METHODS
    //======================================================================
    
    /**
     * This method gets the table's current anchor tokens which consist of the anchor parsed by each feature
     * supported by the table appropriately. It will always have the current view name even if the view name is 
     * NULL.
     * @return TableAnchor - a non-null table anchor instance
     */
    public TableAnchor getTableAnchor()
    {
        //first we create the anchor and set the table's current view name
        TableAnchor anchor = new TableAnchor();
        // The view name is set as is, including null after a reset.
        anchor.setViewName(viewName);
        
        //now we loop through the feature handlers and ask them for their tokens
        for (FeatureHandler<?> handler : featureHandlers)
        {
            // A feature returning null contributes nothing. Tokens are merged with putAll, so a
            // later handler overwrites an earlier handler's value for the same key.
            Map<String, String> featureTokens = handler.getAnchorTokens();
            
            //if this feature has no tokens, we just keep going
            if (featureTokens == null)
            {
                continue;
            }
            
            //otherwise we just add all of the keys
            anchor.getTokens().putAll(featureTokens);
        }
        
        return anchor;
    }
    
    /**
     * This method is the entry point for setting the current table anchor usually done by an anchor provider. It
     * will call each feature handler for them to parse out their anchor values appropriately.
     * @param anchor - the table anchor to set
     */
    public void setTableAnchor(TableAnchor anchor)
    {
        //first we reset the table
        reset();
        
        //then we ensure we are showing the list view, the main table display
        showListView();
        
        //now we populate all of the feature handlers with their anchor state
        for (FeatureHandler<?> featureHandler : featureHandlers)
        {
            // Reached only on an initialized table, because reset throws otherwise. Since reset
            // leaves the view name null, the showListView just before this loop always fires the
            // list view event to view handlers.
            featureHandler.setAnchor(anchor);
        }
        
        //if after all of this additional filtering/sorting has been added to the list anchor request
        //we instruct the table to refresh itself to get this additional data
        if (isShowingListView())
        {
            // The refresh runs once, after every handler has applied its part of the anchor.
            refresh();
        }
    }
    
    //======================================================================
    // ANCHOR CHANGE HANDLER METHODS
    //======================================================================

    public void addAnchorChangeHandler(TableAnchorChangeHandler handler)
    {
        // Null and duplicate handlers are ignored, as for view change handlers.
        if ((handler != null) && !anchorChangeHandlers.contains(handler))
        {
            anchorChangeHandlers.add(handler);
        }
    }

    public void removeAnchorChangeHandler(TableAnchorChangeHandler handler)
    {
        anchorChangeHandlers.remove(handler);
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier()
    {
        return anchorChangeNotifier;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier)
    {
        this.anchorChangeNotifier = anchorChangeNotifier;
        
    }
    
    //======================================================================
    // SELECTION HANDLE METHODS
    //======================================================================
    
    public void addSelectionChangeHandler(final SelectionChangeHandler<K, R> handler)
    {
        // Each handler gets a wrapper that rebuilds the event with this table as its source,
        // keeping the selected records from the grid's event.
        SelectionChangeHandler<K, R> wrapper = new SelectionChangeHandler<K, R>()
        {
            public void onSelectionChange(SelectionChangeEvent<K, R> event)
            {
                //create a new instance with this table's reference and use the list provided by the event
                handler.onSelectionChange(new SelectionChangeEvent<K, R>(SearchPopupTable.this, event.getSelectedRecords()));
            }
        };
        selectionHandlers.put(handler, wrapper);
        gridViewPanel.addSelectionChangeHandler(wrapper);
    }
    
    public void removeSelectionChangeHandler(SelectionChangeHandler<K, R> handler)
    {
        SelectionChangeHandler<K, R> wrapper = selectionHandlers.remove(handler);
        gridViewPanel.removeSelectionChangeHandler(wrapper != null ? wrapper : handler);
    }

    //======================================================================
    // TABLE ACTION METHODS
    //======================================================================
    
    /**
     * Entry point for signaling that the table anchor has been changed or updated and that
     * it should be examined by the anchor change notifier for anchor change consideration.
     */
    public void updateAnchor()
    {
         fireAnchorChangeEvent();
    }
    
    /**
     * Entry point for refresh this view which can only be done when the table is initialized
     */
    public void refresh()
    {
        if (!isInitialized())
        {
            throw new RuntimeException("Cannot refresh the table until initialization completes.");
        }
        
        gridViewPanel.refresh();
    }
    
    public void quickRefresh()
    {
        if (!isInitialized())
        {
            throw new RuntimeException("Cannot refresh the table until initialization completes.");
        }
        
        gridViewPanel.quickRefresh();
    }
    
    /**
     * Entry point for resetting the table
     */
    public void reset()
    {
        reset(true);
    }
    
    /**
     * This method resets the table by clearing the records of the list panel and showing an empty view.
     * The feature handlers are not reset.
     * @param resetFeatures
     */
    public void reset(boolean resetFeatures)
    {
        // Clears the grid and shows an untracked empty label with a null view name. Because
        // listViewName is never null, the next showListView always counts as a switch and fires
        // the list view event.
        if (!isInitialized())
        {
            String msg = "The table must be initialized before being reset.";
            throw new RuntimeException(msg);
        }
        
        //reset of the feature handlers would now be done here if we wanted to
        
        //now we clear the records of our list panel
        gridViewPanel.clearRecords();
        
        //now we just need to reset our view back to what we presently show which is nothing
        showView(new LabelWidget(""), null);
    }
    
    //======================================================================
    // DISPLAY AND DATA METHODS
    //======================================================================

    /**
     * Checks whether this table is attached and it and all of its parents are visible.
     */
    public boolean isDisplayed()
    {
    	// A detached table counts as not displayed, even if every widget reports itself visible.
    	if(!isAttached())
    	{
    		return false;
    	}
    
    	Widget wid = this;
    	// Walks from this table up through each parent, and one hidden ancestor is enough to
    	// return false. The loop ends at the root, whose parent is null.
    	while( wid != null )
    	{
	    	if(!wid.isVisible())
	    	{
	    		return false;
	    	}
	    	wid = wid.getParent();
    	}
    	return true;
    }
    
    /**
     * helper method which will just return the list view's current records
     */
    public List<R> getRecords()
    {
        return gridViewPanel.getRecords();
    }
    
    /**
     * Helper method to get selected records
     */
    public List<R> getSelectedRecords()
    {
        return gridViewPanel.getSelectedRecords();
    }
    
    /**
     * helper method which will ask the list view panel how many records it has visible
     */
    public int getDataRowCount()
    {
        return gridViewPanel.getDataRowCount();
    }
    
    /**
     * this method will get the widget action container and add the specified widget to the panel    
     * @param widget - widget previously defined
     */
    public void registerWidgetOnActionContainer(Widget widget)
    {
    	gridViewPanel.getActionContainer().add(widget);
    }
    
    public HorizontalContainer getActionContainer()
    {
    	return gridViewPanel.getActionContainer();
    }
    
    /**
     * method to get the visible columns - e.g. that are being displayed in the composite table
     */
    List<Column<?, R>> getColumns()
    {
    	return gridViewPanel.listVisibleColumns();    	
    }
    
    /**
     * get the list of widgets for a column
     * @param column the column to query
     * @return ArrayList of widgets
     */
    List<Widget> getWidgetsForColumn(Column<?, R> column) 
    {
        return gridViewPanel.listWidgetsForVisibleColumn(column);
	}
    
    R getRecordForWidget(Widget widget) 
    {
        return gridViewPanel.getRecordForWidget(widget);
	}
    
    void getRecordForKey(K key, AsyncCallback<R> callback)
    {
    	// With SearchTableDataProvider this throws UnsupportedOperationException instead of
    	// calling back.
    	dataProvider.getRecord(key, callback);
    }
    /**
     * get the header widget for requested column
     * @param column
     * @return
     */
    public HorizontalPanel getHeaderWidgetForColumn(Column<?, R> column)
    {
        return gridViewPanel.getHeaderColPanelForColumn(column);
    }
    
    /**
     * get the header widget for requested column
     * @param column
     * @return
     */
    public Label getHeaderWidgetLabelForColumn(Column<?, R> column)
    {
        return gridViewPanel.getHeaderLabelForColumn( column );

    }
    
    public SimpleContainer getPaginationPanel()
    {
        return gridViewPanel.getPaginationPanel();
    }
    
    //======================================================================
    // FEATURE PLAY AROUND METHODS
    //======================================================================

    /**
     * This method refreshes the list view if it is showing and fires an anchor change event if the
     * feature event requires it
     * @param featureEvent
     */
    void handleFeatureEvent(FeatureEvent featureEvent)
    {
        //if the list view is showing, we refresh it
        if (isShowingListView())
        {
            // Before initialization the panel holds the placeholder label, so this check is false
            // and the refresh, which would throw, is skipped.
            refresh();
        }
        
        //now we let other listeners know if they want to change the anchor
        if (featureEvent.isAnchorChangeRequired())
        {
            // Fires after the refresh has been started, carrying the anchor returned by
            // getTableAnchor at that moment.
            fireAnchorChangeEvent();
        }
    }
    
    /**
     * This method notifies table view listeners that the detail view should be shown
     * @param event - the non null instance of the detail view event
     */
    void fireDetailViewEvent(TableDetailViewEvent<K, R> event)
    {
        for (TableViewChangeHandler<K, R> handler : viewHandlers)
        {
            handler.onShowDetailView(event);
        }
    }
    
    private void handleListViewUpdated()
    {
        //we notify the feature handlers that they must refresh their display labels to let the 
        //user know of the current state of the table
        for (FeatureHandler<?> handler : featureHandlers)
        {
            handler.refresh(); //we don't care if they have something to tell us, if they want to refresh their label the can
        }
    }
    
    //======================================================================
    // INTERNAL METHODS
    //======================================================================
    
    /**
     * private entry point for firing an anchor change event with the current table anchor
     * to all registered anchor change handlers
     */
    private void fireAnchorChangeEvent()
    {
        TableAnchor anchor = getTableAnchor();
        TableAnchorChangeEvent event = new TableAnchorChangeEvent(anchor);
        for (TableAnchorChangeHandler handler : anchorChangeHandlers)
        {
            // A fresh anchor is built on every fire, so handlers see the current view name and
            // feature tokens.
            handler.onAnchorChange(event);
        }
    }
    
    public void setSelectedForRecord(R record, boolean selected)
    {
    	for(CheckBox<R> checkBox : getDataRowsCheckBoxes())
    	{
    		// Matched with equals on the record held by each checkbox. Every matching row is set,
    		// not just the first.
    		if(checkBox.getRecord().equals(record))
    		{
    			checkBox.setValue(selected);
    		}
    	}
    }
    
    public void setHeaderRowSelected(boolean selected)
    {
    	getHeaderRowCheckBox().setValue(selected);
    }
    
    public void addRefreshListener(final RefreshListener listener)
    {
        // Every call adds another grid listener, and nothing here removes one.
        gridViewPanel.addListener(new GridListViewPanel.Listener()
        {
            public void updated()
            {
               listener.updated();
            }
        });
    }
    
    GridListViewPanel<K, R> getTableListViewPanel()
    {
    	return gridViewPanel;
    }
    
    public Integer getTotalRecordCount()
    {
        return gridViewPanel.getTotalRecordCount();
    }
    
    public HorizontalContainer getTopPanel()
    {
        return gridViewPanel.getTopPanel();
    }

    public HorizontalContainer getBottomPanel()
    {
        return gridViewPanel.getBottomPanel();
    }
 
    //======================================================================
    // INTERNAL METHODS
    //======================================================================
    
    /**
     * Sets the total record count on the list view panel
     * @param total
     */
    void setTotalRecordCount(Integer total)
    {
        gridViewPanel.setTotalRecordCount(total);
    }

    public CheckBox<R> getHeaderRowCheckBox()
	{
		return gridViewPanel.getHeaderRowCheckBox();
	}

	public List<CheckBox<R>> getDataRowsCheckBoxes()
	{
		return gridViewPanel.getDataRowsCheckBoxes();
	}

    /**
     * Listener notified when the list view has been updated
     */
    public interface RefreshListener
    {
        void updated();
    }
}
