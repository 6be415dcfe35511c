package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.model.UIViewInfo;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.activity.TitleActivityTab;
import com.sysavio.cms.portal.content.client.title.view.history.TitleHistoryTab;
import com.sysavio.cms.portal.content.client.title.view.metadata.TitleMetadataTab;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.MSOOverridesHistoryTab;
import com.sysavio.cms.portal.content.client.title.view.props.TitlePropertiesTab;
import com.sysavio.cms.portal.content.client.title.view.rules.RulesPreviewTab;
import com.sysavio.cms.portal.content.client.title.view.series.TitleSeriesTab;
import com.sysavio.cms.portal.content.client.title.view.sites.TitleSitesTab;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewAnchorChangeHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCommitHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCommitHandler;

/**
 * 
 * Content Metadata Tool "TitleView"
 * 
 */
public class TitleView  
        extends Composite
        implements HasAnchor, HasViewAnchorChangeHandlers, HasViewCommitHandlers<TitleViewInput>, HasViewCancelHandlers {
    
    // Overall container
    private final SimpleContainer viewContainer;

    // Main content container (add header and tabs)
    private VerticalContainer contentContainer;

    // Header panel widget
    private TitleViewHeaderWidget headerPanel;
     
    // Feedback (error/information) popup display
    private PopupContainer feedbackPopup;
    private FeedbackPositionCallback positionCallback;
    private LabelWidget feedbackLabel;
    
    // Tabs container
    private TabContainer tabContainer;
    
    // Busy indicator
    private BusyIndicator busyIndicator;

    // View Messages
    private TitleViewMessages messages;
    
    // View service
    private ITitleViewServiceAsync viewService;
    
    // View Client Bundle
    private TitleClientBundle bundle;

    // View Input
    private TitleViewInput input;
    
    // A check on whether to ignore tab selection events 
    private boolean ignoreTabEvents = false;
    
    // Window closing handler (used to prompt user before ignoring changes on tab when
    // shutting down web application)
    private HandlerRegistration windowEventRegistration;
    
    // System content change handler registration (cancels change of URL/location when ignoring
    // changes on a tab)
    private HandlerRegistration contentChangeRegistration;
    
    // Style name constants
    private static final String TITLE_VIEW_STYLE = "content-TitleView"; //$NON-NLS-N$
    private static final String TITLE_VIEW_TABCONTAINER = "content-TitleView-tabContainer"; //$NON-NLS-N$
    private static final String TITLE_HEADER_PANEL_STYLE = "content-TitleView-headerPanel"; //$NON-NLS-N$
    private static final String FEEDBACK_POPUP_STYLE = "content-TitleView-feedbackPopup"; //$NON-NLS-N$
    private static final String FEEDBACK_LABEL_STYLE = "content-TitleView-feedbackLabel"; //$NON-NLS-N$
    private static final String STYLE_SEVERE_ERROR = "content-TitleView-severeErrorLabel"; //$NON-NLS-N$
    
    // Approximated pixel based size of the Cms header and menu to be subtracted from the client height
    private static int CMS_HEADER_MENU_SIZE_PX  = 115;
    
    // Constants
    private static int METADATA_TAB_INDEX = 0;

    /**
     * TitleView default constructor
     */
    public TitleView() {
        
        super();
        
        // The root container
        viewContainer = new SimpleContainer();
        
        // initWidget must run before initialize(), because initializeWidgets() calls addStyleName
        // and getElement() on this Composite, and those fail until a widget is wrapped.
        initWidget(viewContainer);
        
        initialize();
    }
    
    /**
     * TitleView constructor (title input)
     * 
     * @param input the view data input
     */
    public TitleView(TitleViewInput input) {
        
        // Builds the containers, tabs and services first, so setInput and refresh find every field
        // set.
        this();
        
        setInput(input);
        
        refresh();
    }
    
    
    /**
     * Get anchor built from the view input
     * 
     * @return anchor, or null if there is no input
     */
    public String getAnchor() {
        
        return ( (getInput() != null) ? getInput().buildAnchor() : null);
    }

    /**
     * Sets the current anchor.
     * 
     * @param anchor
     */
    public void setAnchor(String anchor) {
        
        // An anchor that cannot be parsed is not rejected here. refreshInput reports it through
        // isInvalidAnchor.
        TitleViewInput input = new TitleViewInput(anchor);
        
        setInput(input);
        
        refresh();
    }
    
    /**
     * Get view data input
     *
     * @return view input
     */
    public TitleViewInput getInput() {
        
        return input;
    }
    
    /**
     * Set view data input
     * 
     * @param input
     */
    public void setInput(TitleViewInput input) {
        
        this.input = input;
    }
    
    /**
     * @see com.google.gwt.user.client.ui.Widget#onLoad()
     */
    @Override
    protected void onLoad() {
        
        super.onLoad();
        
        // Add a handler that prompts user to ignore changes if 
        // window is closed.
        windowEventRegistration = Window.addWindowClosingHandler(new Window.ClosingHandler() {
            @Override
            public void onWindowClosing(Window.ClosingEvent event) {
                
                TitleViewTab tab = getSelectedTab();
                
                if ((tab != null) && (tab.isDirty())) {
                    
                    // Setting a message asks the browser to show its leave-page confirmation. A
                    // clean or missing tab leaves the event untouched, so the window closes
                    // without a prompt.
                    event.setMessage(getViewMessages().tabConfirmIgnoreChangesMessage());
                }
            }
        });
        
        // Add NeptuneApplication BeforeContentChangeHandler. The content change (i.e. navigation
        // or application exit) is cancelled when the user declines to ignore changes on the tab.
        
        NeptuneApplication app = NeptuneApplication.getApplication();
        
        contentChangeRegistration = app.addBeforeContentChangeHandler(new BeforeContentChangeHandler() {

            @Override
            public void onBeforeContentChange(BeforeContentChangeEvent event) {
        
                TitleViewTab tab = getSelectedTab();
                
                // A dirty tab whose changes the user declines to drop cancels the navigation, so
                // the user stays on this view.
                if (!ignoreChangesOnTab(tab))  {
                    
                    event.cancel();
                }
            }
        });
    }
    
    /**
     * @see Widget#onUnload()
     */
    @Override
    protected void onUnload() {

        // Force popup to close if this parent is unloaded
        if (feedbackPopup != null) {
         
           // Popups attach to the root panel, not to this view, so they would stay on screen after
           // the view is removed.
           feedbackPopup.hide();
        }
       
        // Force busy indicator to hide if this parent is unloaded
        if (busyIndicator != null) {
            
            busyIndicator.hide();
        }
        
        // Remove window closing handlers
        if (windowEventRegistration != null) {
            
            windowEventRegistration.removeHandler();
            
            // Nulled so a second unload does not remove the same registration twice.
            windowEventRegistration = null;
        }
        
        // Remove system content change handlers
        if (contentChangeRegistration != null) {
            
            contentChangeRegistration.removeHandler();
            
            contentChangeRegistration = null;
        }
        
        // Super is called last, after every popup and handler this view added is gone.
        super.onUnload();
    }
    
    
    /**
     * @see HasViewCancelHandlers#addViewCancelHandler(ViewCancelHandler)
     */
    public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
        
        return addHandler(handler, ViewCancelEvent.getType());
    }
    
    /**
     * @see HasViewAnchorChangeHandlers#addViewAnchorChangeHandler(ViewAnchorChangeHandler)
     */
    public HandlerRegistration addViewAnchorChangeHandler(ViewAnchorChangeHandler handler) {
        
        return addHandler(handler, ViewAnchorChangeEvent.getType());
    }
    
    /**
     * @see HasViewCommitHandlers#addViewCommitHandler(ViewCommitHandler)
     */
    public HandlerRegistration addViewCommitHandler(ViewCommitHandler<TitleViewInput> handler) {
        
        return addHandler(handler, ViewCommitEvent.getType());
    }
   
    /**
     * Convenience for firing the view's anchor change event
     */
    public void fireViewAnchorChange() {
        
        String anchor = getAnchor();
        
        fireEvent(new ViewAnchorChangeEvent(anchor));
    }
    
    /**
     * Convenience for firing the view's commit change event 
     */
    protected void fireViewCommit() {
        
        fireEvent(new ViewCommitEvent(getInput()));
    }
    
    /**
     * Fires the view's cancel event on behalf of a child tab.
     * 
     * @param source
     */
    void fireCancelled(TitleViewTab source) {
        
        fireEvent(new ViewCancelEvent());
    }
    
    /**
     * Signals that a title has been successfully created. The input is updated
     * with the title.
     * 
     * @param source
     * @param title
     */
    void fireTitleCreated(TitleViewTab source, UITitle title) {
        
        // The input gets the new title before the anchor is rebuilt, so the fired anchor carries
        // the created title.
        input.updateTitle(title);
        
        fireViewAnchorChange();
        
        // The creating tab is left out so it keeps its state; every other tab reloads on its next
        // selection.
        markTabsStale(source);
        
        // The title id is now set, so enableTabSelection unlocks the non-metadata tabs unless this
        // is a bulk edit.
        enableTabSelection();
        
        fireViewCommit();
    }
    
    /**
     * Signals that a title has been successfully updated.
     * 
     * @param source
     * @param title
     */
    void fireTitleUpdated(TitleViewTab source, UITitle title) {
        
        input.updateTitle(title);
        
        // The saving tab is left out of the stale marking. Other tabs reload the updated title
        // when next selected.
        markTabsStale(source);
        
        // A title commit needs to signal that there might be changes
        fireViewCommit();
    }
    
    /**
     * Signals that a batch/bulk update of title(s) has performed create/update.
     * 
     * @param source
     */
    void fireBatchTitleUpdated(TitleViewTab source) {
        
        markTabsStale(source);
        
        // A title commit needs to signal that there might be changes
        fireViewCommit();
    }
    
    /**
     * Update tab label to reflect the "dirty" status of the tab
     * 
     * @param source
     */
    void handleTabDirtyChange(TitleViewTab source) {
        
        // Make a dirty change on the tab
        String tabDisplayName = source.getTabDisplayName();
       
        if (source.isDirty()) {
            
            // The marker is appended to the display name only. Lookups still use getTabName, so
            // the marker never affects finding the tab.
            tabDisplayName += ( " " + getViewMessages().tabDirtyMarker() ); //$NON-NLS$
        }
        
        int index = getTabIndex(source.getTabName());
        
        tabContainer.getTabBar().setTabText(index, tabDisplayName);
    }
    
    // #########################################
    // Helpers
    // #########################################
    
    ITitleViewServiceAsync getViewService() {
        
        return viewService;
    }
    
    TitleViewMessages getViewMessages() {
        
        return messages;
    }
    
    TitleClientBundle getBundle() {
        
        return bundle;
    }
    
    // #########################################
    // Initialization
    // #########################################
    
    private void initialize() {
        
        // Initialize services required for view
        initializeServices();
        
        // Initialize view widgets (for Tabs)
        initializeWidgets();
    }

    
    private void initializeServices() {
        
        // Initialize view service
        viewService = (ITitleViewServiceAsync)GWT.create(ITitleViewService.class);
        
        // Initialize view messages
        messages = (TitleViewMessages)GWT.create(TitleViewMessages.class);
        
        // Initialize view bundle
        bundle = new TitleClientBundle();
    }
    
    private void initializeWidgets()  {
        
        // Instantiate a busy indicator
        busyIndicator = new BusyIndicator();
        
        // Apply root panel stylename
        addStyleName(TITLE_VIEW_STYLE);
        
        // Instantiate content container
        contentContainer = new VerticalContainer();
        
        // Instantiate the title header widget
        
        headerPanel = new TitleViewHeaderWidget(this);
        headerPanel.addStyleName(TITLE_HEADER_PANEL_STYLE);
        
        // Instantiate label widget for feedback popup and popup container
        feedbackLabel = new LabelWidget("");
        feedbackLabel.addStyleName(FEEDBACK_LABEL_STYLE);
        
        feedbackPopup = new PopupContainer(true);
        feedbackPopup.addStyleName(FEEDBACK_POPUP_STYLE);
        feedbackPopup.add(feedbackLabel);
        // Clicks on this view's element are not treated as outside clicks, so they do not
        // auto-hide the feedback popup.
        feedbackPopup.addAutoHidePartner(this.getElement());

        // Instantiate a popup position callback to handle popup location
        positionCallback = new FeedbackPositionCallback();
        
        // Instantiate title tab container, add styles and tabs.
        tabContainer = new TabContainer();
        tabContainer.addStyleName(TITLE_VIEW_TABCONTAINER);
        
        // Tabs are added in display order. METADATA_TAB_INDEX 0 assumes the metadata tab is added
        // first, including in overrides.
        addTabs(tabContainer);
        
        // Select default tab
        tabContainer.selectTab(TitleView.METADATA_TAB_INDEX);
        
        // Disable tab selection
        disableTabSelection();
        
        // Add tab selection events
        TitleTabEventHandler handler = new TitleTabEventHandler();
        tabContainer.addSelectionHandler(handler);
        tabContainer.addBeforeSelectionHandler(handler);
        
        // Add widgets to the content container (header and tabs)
        contentContainer.add(headerPanel);
        contentContainer.add(tabContainer);
    }
    
    /**
     * Adds tabs in the order of display from left to right.
     * @param tabContainer
     */
    protected void addTabs(TabContainer tabContainer)  {
        
        TitleViewTab tab = null;
        
        tab = new TitleMetadataTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());

        tab = new TitlePropertiesTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
        
        tab = new TitleHistoryTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
        
        // The Sites tab exists only when the feature is active. Indexes of later tabs shift, which
        // is why tabs are found by name.
        boolean isSitesFeatureActive = isSitesFeatureActive();
        
        if (isSitesFeatureActive) {
            
            tab = new TitleSitesTab(this);
            tabContainer.add(tab, tab.getTabDisplayName());
        }
        
        tab = new TitleActivityTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
        
        tab = new TitleSeriesTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
        
        tab = new RulesPreviewTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
        
        tab = new MSOOverridesHistoryTab(this);
        tabContainer.add(tab, tab.getTabDisplayName());
    }
    
    private boolean isSitesFeatureActive() {
        
        // Check app component for sites feature activation
        NeptuneApplication application = NeptuneApplication.getApplication();
        ContentComponent component = application.getComponent(ContentComponent.class);
        
        return component.isSitesFeatureActive();
    }

    /**
     * Refresh the view.
     */
    public void refresh() {
        
        // Mark all tabs as stale
        markTabsStale(null);
        
        // Clear any popup feedback message
        setFeedbackMessage(null);
        
        // Refresh using updated input data
        refreshInput();
    }
    
    /**
     * Retrieve all the current tabs and mark as stale. The source tab is ignored
     * if specified as non-null.
     * 
     * @param source may be null
     */
    private void markTabsStale(TitleViewTab source) {
        
        // The tab count is read on each pass, so the loop follows tabs that have been removed.
        for (int tabIndex = 0; tabIndex < tabContainer.getTabBar().getTabCount(); tabIndex++) {
            
            Widget widget = tabContainer.getWidget(tabIndex);
            
            // Non-tab widgets and the source tab are skipped. A null source skips nothing extra,
            // so refresh() stales every tab.
            if ( (!( widget instanceof TitleViewTab )) || (widget.equals(source)) ) {
                
                continue;
            }
            
            ((TitleViewTab)widget).markStale();
        }
    }

    private void refreshInput() {
        
        // Clear current container display contents
        viewContainer.clear();

        // Nothing to display without input
        if (getInput() == null) {
            
            return;
        }
        
        // Check for invalid anchor syntax
        if (getInput().isInvalidAnchor()) {
            
            String invalidField = getInput().getInvalidAnchorField();
            String message = getViewMessages().viewAnchorInvalid(invalidField);
            
            showSevereError(message);
            
            return;
        }
        
        // Check for view permissions
        if (!getInput().hasTitleReadPermission()) {
            
            String message = getViewMessages().viewNotAuthorized();
            
            showSevereError(message);
            
            return;
        }
        
        // Check for create permissions
        if (!getInput().hasTitleCreatePermission()) {
            
            // Create permission matters only for a new title, that is, one with a null title id.
            // Existing titles pass with read permission alone.
            if (getInput().getTitleId() == null) {
            
                String message = getViewMessages().createNotAuthorized();
            
                showSevereError(message);
            
                return;
            }
        }
        
        // Show busy indicator
        showBusyIndicator();
        
        // Get view info from service
        viewService.getViewInfo(getInput().getTitleId(), new AsyncCallback<UIViewInfo>() {
            
            @Override
            public void onFailure(Throwable caught) {
                
                // A null throwable gives an empty error text rather than an exception in the
                // handler.
                String error = (caught != null) ? caught.getLocalizedMessage() : "";
                String name = getInput().getSpecificationName();

                // Uses the specification name when the input has one, otherwise the generic
                // message.
                String message = ( (name != null) ? getViewMessages().specificationFetchFailure(name, error) :
                									getViewMessages().defaultSpecificationFetchFailure(error) );
                
                showSevereError(message);
                
                // Hide busy indicator
                hideBusyIndicator();
            }
            
            @Override
            public void onSuccess(UIViewInfo viewInfo) {
                
                // The server's view permission is a second check after the input's read
                // permission. Both must pass before content is shown.
                if (viewInfo.getViewPermission()) {

                    getInput().setSiteTitle(viewInfo.getIsSiteTitle());
                    getInput().setOffer(viewInfo.getIsOfferTitle());
                 
                    // Add the contentContainer to the viewContainer
                    viewContainer.setWidget(contentContainer);

                    // Remove Series tab if it's a Site title.
                    if (viewInfo.getIsSiteTitle()) {
                        
                        // Runs on every successful refresh. Once the tab is gone, getTabIndex
                        // returns -1 and the call does nothing. Removal comes before selection, so
                        // a removed tab that the anchor names falls back to the metadata tab.
                        removeTabByName("Series"); //$NON-NLS$
                    }
                    
                    // Remove MSOOverridesHistory tab unless it's a Media path based Site title
                    if (!viewInfo.getIsMediaPathSiteTitle()) {
                        
                        removeTabByName("MSOOverridesHistory"); //$NON-NLS$
                    }
                    
                    // Disable tab selection while tab is changed
                    ignoreTabEvents = true;
                    
                    try {
                        
                        disableTabSelection();
                        // Selection is done with events ignored, so restoring the anchor's tab
                        // neither prompts for dirty changes nor fires an anchor change.
                        tabContainer.selectTab(getSelectedTabIndex());
                    } finally {
                        
                        // Reset in finally, so a failing selectTab cannot leave all later user tab
                        // clicks ignored.
                        ignoreTabEvents = false;
                    }
                    
                    // Refresh the selected tab if it is stale
                    updateTab(tabContainer.getTabBar().getSelectedTab());
                    
                    // Enable tab selection
                    enableTabSelection();
                } else {
                 
                    String message = getViewMessages().viewNotAuthorized();
                    
                    showSevereError(message);
                }
                
                // Hide busy indicator
                hideBusyIndicator();
            }
        });
    }
    
    /**
     * Remove a tab by its name
     * 
     * @param tabName
     */
    private void removeTabByName(String tabName) {
        
        int tabIndex = getTabIndex(tabName);
        
        if (tabIndex >= 0) {
            
            Widget w = tabContainer.getWidget(tabIndex);
            
            if (w != null) {
                
                tabContainer.remove(w);
            }
        }
    }
    
    /**
     * Get the index of the selected tab based on the current TitleViewInput
     * settings. Default to the {@link #METADATA_TAB_INDEX}.
     * 
     * @return
     */
    private int getSelectedTabIndex() {
        
        int index = TitleView.METADATA_TAB_INDEX;
        
        // New titles always open on the metadata tab. An unknown or removed tab name also falls
        // back to it.
        if (getInput().isExistingTitle()) {
            
            String tabName = getInput().getTabName();
            
            index = getTabIndex(tabName);
            
            if (index < 0) {
                
                index = TitleView.METADATA_TAB_INDEX;
            }
        }
        
        return index;
    }
    
    /**
     * Get the selected tab or null
     * 
     * @return selected tab
     */
    private TitleViewTab getSelectedTab() {
        
        // Follows the tab name stored in the input, not the tab bar's selection. The two match
        // because onSelection writes the name back into the input.
        Widget widget = tabContainer.getWidget(getSelectedTabIndex());
        
        if ( widget instanceof TitleViewTab) {
            
            return ((TitleViewTab)widget);
        }
        
        return null;
    }
    
    /**
     * Refresh the tab at the given index if it is marked as stale.
     * 
     * @param tabIndex
     */
    private void updateTab(int tabIndex) {
        
        Widget widget = tabContainer.getWidget(tabIndex);
        
        if ( widget instanceof TitleViewTab) {
            
            TitleViewTab tab = (TitleViewTab)widget;
            
            if (tab.isStale()) {
                
                tab.refresh();
            }
        }
    }
    
    /**
     * Enable tab selection for all tabs. Check for tabs that have conditional
     * enabled/disabled dependencies
     * 
     */
    private void enableTabSelection() {
        
        boolean existingTitle = (getInput().getTitleId() != null);
        
        // Enable tab selection
        int tabCount = tabContainer.getTabBar().getTabCount();
        
        for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
            
            Widget widget = tabContainer.getWidget(tabIndex);
            
            // Only an existing title outside bulk edit unlocks the other tabs. The metadata tab is
            // always enabled, even for a new title.
            boolean enabled =  (existingTitle && !input.isBulkEdit());
            
            // Metadata tab should always be enabled (existing or new title)
            if (widget instanceof TitleMetadataTab) {
                
                enabled = true;
            }
            
            tabContainer.getTabBar().setTabEnabled(tabIndex, enabled);
        }
    }
    
    /**
     * Disable tab selection for all tabs.
     * 
     */
    private void disableTabSelection() {
        
        // Disable tab selection
        int tabCount = tabContainer.getTabBar().getTabCount();
        
        for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
            
            tabContainer.getTabBar().setTabEnabled(tabIndex, false);
        }
    }
    
    /**
     * Displays a severe error and clears out any feedback messages
     * @param message to print
     */
    void showSevereError(String message) {
     
    	// Hide any simple feedback message
      setFeedbackMessage(null);
      
      // Hide busy indicator
      hideBusyIndicator();
        
      // Show severe error
      LabelWidget label = new LabelWidget(message);
      label.addStyleName(STYLE_SEVERE_ERROR);
      viewContainer.setWidget(label);
    }
    
    /**
     * The same prompt for the selected tab, when the view is left.
     *
     * @return true if the selected tab has no pending changes or the user agrees to ignore them
     */
    public boolean ignoreChangesOnTab() {
        return ignoreChangesOnTab(getSelectedTab());
    }

    /**
     * Wraps up the prompting/confirmation for ignoring changes on a tab when
     * a) switching to a new tab b) refreshing the view c) closing the
     * current view (page)
     * 
     * @param tab
     * 
     * @return true if the tab has no pending changes or the user agrees to ignore them,
     *         false otherwise
     */
    private boolean ignoreChangesOnTab(TitleViewTab tab) {
        
        if ((tab != null) && (tab.isDirty())) {

            // Blocks until the user answers. True means leave the tab and drop its changes.
            return Window.confirm(getViewMessages().tabConfirmIgnoreChangesMessage());
        }
        
        return true;
    }
    
    /**
     * The TitleTabEventHandler consolidates tab events.
     * 
     */
    private class TitleTabEventHandler implements SelectionHandler<Integer>, BeforeSelectionHandler<Integer>  {
        
        /**
         * @see SelectionHandler#onSelection(SelectionEvent)
         */
        @Override
        public void onSelection(SelectionEvent<Integer> event) {
            
            // Clear any popup feedback message on each tab selection event.
            setFeedbackMessage("");

            // Programmatic selections during refresh do not touch the anchor, notify the tab, or
            // reload it.
            if (ignoreTabEvents) {
             
                return;
            }
            
            // Update title view input anchor
            Widget widget = tabContainer.getWidget(event.getSelectedItem());
            
            if ( widget instanceof TitleViewTab ) {
             
                TitleViewTab viewTab = (TitleViewTab)widget;
                
                // The tab name is stored in the input so the anchor fired next reopens this tab.
                getInput().setTabName(viewTab.getTabName());
                
                viewTab.onTabSelected();
                
                // Fire change in anchor
                fireViewAnchorChange();
            }
            
            // Update the tab contents
            updateTab(event.getSelectedItem());
        }
        
        /**
         * @see BeforeSelectionHandler#onBeforeSelection(BeforeSelectionEvent)
         */
        @Override
        public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
         
            if (ignoreTabEvents) {
             
                return;
            }
            
            // Prompt user on dirty change if willing to ignore pending changes
            // for the currently selected tab
            int currentIndex = tabContainer.getTabBar().getSelectedTab();
            
            // -1 means nothing is selected yet, so there is no tab to ask about.
            if (currentIndex != -1) {
             
                Widget widget = tabContainer.getWidget(currentIndex);
                
                if (widget instanceof TitleViewTab) {
                 
                    TitleViewTab tab = (TitleViewTab)widget;
                    
                    // Clean tabs switch without a prompt and do not receive onTabUnselected. Only
                    // a dirty tab the user agreed to leave gets it.
                    if (tab.isDirty()) {
                     
                        if (!ignoreChangesOnTab(tab)) {
                            
                            event.cancel();
                        } else {
                         
                            tab.onTabUnselected();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Selects the named tab if it is enabled and not already selected.
     * 
     * @param tabName
     */
    public void showTab(String tabName) {
        
        int index = getEnabledTabIndex(tabName);
        
        // The current tab is not selected again, so the selection handlers do not run twice for
        // it.
        if ( ( index >= 0 ) && (tabContainer.getTabBar().getSelectedTab() != index) ) {
            
            tabContainer.selectTab(index);            
        }
    }

    /**
     * Gets the index if the tab is enabled. -1 otherwise.
     * @param tabName
     * @return index >=0 if not disabled 
     */
    private int getEnabledTabIndex(String tabName) {

    	int index = getTabIndex(tabName);

		// A disabled tab counts as not found, so callers treat it like a missing tab.
		if ((index >= 0) && (!tabContainer.getTabBar().isTabEnabled(index))) {

			index = -1;
		}
    	
    	return index;
    }

    private int getTabIndex(String tabName) {
        
        int tabCount = tabContainer.getTabBar().getTabCount();
        
        for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
            
            Widget widget = tabContainer.getWidget(tabIndex);
            
            if (widget instanceof TitleViewTab) {
                
                // Matches the internal tab name, not the display text, so the dirty marker never
                // stops a match. A null name matches nothing and gives -1.
                if ( ( (TitleViewTab)widget ).getTabName().equals(tabName) ) {
                    
                    return tabIndex;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * Updates the {@link TitleViewHeaderWidget} for display.
     * 
     * @param titleOverview
     */
    void  updateTitleHeader(UITitleOverview titleOverview) {
     
        headerPanel.setInput(titleOverview);
        headerPanel.refresh();
    }

    /**
     * Display only the comparison of the Targeted title to the Master title.
     * @param masterTitleId
     * @param targetedVersion
     */
    void showMasterTitleComparison(Long masterTitleId, String targetedVersion) {
        
        // Nothing happens when the Sites tab was never added or is disabled. The cast assumes the
        // tab named "Sites" is a TitleSitesTab.
        int index = getEnabledTabIndex("Sites");
        
        if (index >= 0) {
            
            TitleSitesTab tab = (TitleSitesTab) tabContainer.getWidget(index);
            // The comparison is set on the tab before it is brought to the front.
            tab.showMasterTitleComparison(masterTitleId, targetedVersion);
            
            showTab("Sites");
        }
    }

    /**
     * Display only the comparison of the title in question to the distributed title.
     * @param titleId
     * @param distributedVersion
     */
    void showDistributedTitleComparison(Long titleId, String distributedVersion) {

        int index = getEnabledTabIndex("Sites");
        
        if (index >= 0) {
            
            TitleSitesTab tab = (TitleSitesTab) tabContainer.getWidget(index);
            tab.showDistributedTitleComparison(titleId, distributedVersion);
            
            showTab("Sites");
        }
    }
    
    /**
     * Access to Tab Height (adjust).
     * 
     * @return
     */
    int getTabHeight() {
        
        // Not clamped, so it can go negative when the window is shorter than the used height.
        return ( Window.getClientHeight() - getUsedHeight() );
    }
    
    /**
     * Access to Tab Width (adjust)
     * 
     * @return
     */
    int getTabWidth() {
        
        return ( Window.getClientWidth() - getUsedWidth() );
    }
    
    /**
     * Consolidates use of Cms header/menu, header panel and tab bar.
     * 
     * @return
     */
    int getUsedHeight() {
        
        int usedHeight = ( TitleView.CMS_HEADER_MENU_SIZE_PX );
        
        usedHeight += ( headerPanel.getOffsetHeight() + tabContainer.getTabBar().getOffsetHeight() );
        
        // A 10 px margin below the tab bar. For example, 115 + a 60 px header + a 30 px tab bar +
        // 10 gives 215, so a 900 px window leaves 685 px for the tab.
        usedHeight += 10;
        
        return usedHeight;
    }
    
    /**
     * Width used outside of the tabs.
     * 
     * @return
     */
    int getUsedWidth() {
        
        // A fixed 40 px is reserved across the width, whatever the header or tab bar measure.
        int usedWidth = 40;
        
        return usedWidth;
    }
    
    /**
     * Busy indicator widget accessor.
     * 
     * @return busy indicator
     */
    BusyIndicator getBusyIndicator() {
        
        return busyIndicator;
    }
    
    /**
     * Show the busy indicator widget
     */
    void showBusyIndicator() {
        
        busyIndicator.center();
    }
    
    /**
     * Hide the busy indicator widget
     */
    void hideBusyIndicator() {
        
        busyIndicator.hide();
    }
    
    /**
     * Set the feedback (popup) message displayed to the user. 
     * Any non-null, non-blank message shows the popup.
     * 
     * @param msg
     */
    public void setFeedbackMessage(String msg) {
        
        feedbackPopup.hide();
        // Moved back to the origin while hidden, so the stale position is dropped before the
        // callback measures and places the popup again.
        feedbackPopup.setPopupPosition(0, 0);
        feedbackLabel.setText(msg);
        
        // Null, empty or whitespace-only text leaves the popup hidden, which is how callers clear
        // it.
        if ((msg != null) && (msg.trim().length() != 0)) {
            
            // The popup is measured before it is made visible, and those sizes are passed to the
            // callback.
            feedbackPopup.setPopupPositionAndShow(positionCallback);
        }
    }

    /**
     * Private inner class responsible for setting the position of the feedback
     * popup at the right end of the tab bar.
     * 
     * @see PopupPanel.PositionCallback
     */
    private class FeedbackPositionCallback implements PopupPanel.PositionCallback {
        
        public void setPosition(int offsetWidth, int offsetHeight) {
            
            // Offset the top relative to the tab bar
            int top = tabContainer.getTabBar().getAbsoluteTop();
            top += tabContainer.getTabBar().getOffsetHeight();
            // The popup's bottom sits 5 px above the tab bar's bottom. For example, with the bar
            // top at 200, bar height 30 and popup height 20, the top is 200 + 30 - 25 = 205.
            top-= (offsetHeight + 5);
            
            // Offset the left relative to the tab bar
            int left = tabContainer.getTabBar().getAbsoluteLeft();
            left += tabContainer.getTabBar().getOffsetWidth();
            // The popup's right edge sits 10 px inside the tab bar's right end. For example, with
            // the bar left at 10, bar width 800 and popup width 150, the left is 10 + 800 - 160 =
            // 650.
            left -= (offsetWidth + 10);
            
            feedbackPopup.setPopupPosition(left, top);
        }
    }
}
