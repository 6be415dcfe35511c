package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleStatus;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Base class for components showing tabs in title view.
 * 
 */
public abstract class TitleViewTab extends Composite {
    private SimpleContainer mainContainer;
    private TitleView titleView;
    private boolean stale;
    public static final int MARGIN_X = 20;
    public static final int MARGIN_Y = 25;
    
    /**
     * Create a title view tab.
     * 
     * @param parent the parent {@link TitleView} this tab belongs to.
     *            
     */
    public TitleViewTab (TitleView parent) {
        // Starts stale, so the first display of the tab loads its data.
        this.stale = true;
        this.titleView = parent;
        mainContainer = new SimpleContainer();
        initWidget(mainContainer);
        setSize("100%", "100%");        
        // Called from the base constructor after titleView and the container are set, so
        // getContainer() and getTitleView() work here. Subclass fields assigned in their own
        // constructors are not set yet.
        initialize();
    }

    /**
     * Initialize the tab contents.
     */
    protected abstract void initialize();

    /**
     * Obtain the tab container. 
     * 
     * @return the tab container.
     */
    protected SimpleContainer getContainer() {
        return mainContainer;
    }

    /**
     * Refresh the view of this tab. Note that refresh does not imply that
     * data need to be reloaded.
     */
    public abstract void refresh();

    /**
     * Get the title view component.
     * 
     * @return the parent {@link TitleView}.
     */
    protected TitleView getTitleView() {
        return titleView;
    }
    
    /**
     * Get the title view input.
     * 
     * @return the {@link TitleViewInput}.
     */
    public TitleViewInput getViewInput() {
        // Read from the parent on each call rather than kept in this tab.
        return titleView.getViewInput();
    }
    
    /**
     * Get the service (Asynchronous) used for data retrieval and update.
     * 
     * @return the {@link ITitleViewServiceAsync}.
     */
    public ITitleViewServiceAsync getViewService() {
        return titleView.getViewService();
    }
    

    /**
     * Get the view messages.
     * 
     * @return the {@link TitleViewMessages}.
     */
    public TitleViewMessages getViewMessages() {
        return titleView.getViewMessages();
    }

    /**
     * Check whether the tab data is stale or needs refresh.
     * 
     * @return <code>true</code> if data is stale or needs to be refreshed; <code>false</code> if 
     *         data is up-to-date.
     */
    public boolean isStale() {
        return stale;
    }

    /**
     * Mark the tab view as stale.
     */
    public void markStale() {
        this.stale = true;
    }
    
    /**
     * Mark the view as updated, meaning that view data has been updated based on 
     * the new input.
     */
    protected void markUpdated() {
        // Only subclasses clear the flag, after loading data for the current input. markStale()
        // sets it again.
        this.stale = false;
    }

    /**
     * Called whenever title editing is cancelled.
     */
    protected void onCancelled() {
        getTitleView().fireCancelled(this);
    }
    
    /**
     * Fire event indicating that new title has been created.
     * @param title Title that has been created.
     */
    protected void onTitleCreated(UITitle title) {
        getTitleView().fireTitleCreated(this, title);
    }
    
    protected void onTitleUpdated(UITitle title) {
        getTitleView().fireTitleUpdated(this, title);
    }
    
    /**
     * Update the header for the the current title.
     * 
     * @param titleName New title name.
     * @param titleStatus New title status.
     */
    protected void updateTitleHeader(String titleName, UITitleStatus titleStatus) {
        getTitleView().updateTitleHeader(titleName, titleStatus);
    }
    
    protected void showSevereError(String message) {
        getTitleView().showSevereError(message);
    }
    protected void showErrorPanel(String message) {
        TitleErrorPanel errorPanel = new TitleErrorPanel(message);
        errorPanel.addEventListener(new TitleErrorPanel.EventListener() {
            @Override
            public void onRefreshClicked(TitleErrorPanel panel) {
                // The refresh button reruns this tab's refresh(). Whether data is reloaded depends
                // on the subclass and the stale flag.
                TitleViewTab.this.refresh();
            }
        });
        getContainer().setWidget(errorPanel);
        errorPanel.setSize("100%", "100%");        
    }
    
    /**
     * Empty by default, so subclasses override it only when selection needs work.
     */
    protected void onTabSelected() {
        
    }

    /**
     * Obtain the common busy indicator used in the title view.
     * 
     * @return the {@link BusyIndicator}.
     */
    protected BusyIndicator getBusyIndicator() {
        return getTitleView().getBusyIndicator();
    }
    
    protected void showBusyIndicator() {
        getTitleView().showBusyIndicator();
    }
    
    protected void hideBusyIndicator() {
        getTitleView().hideBusyIndicator();
    }
    
    protected int getTabWidth() {
        return getTitleView().getTabWidth();
    }
    
    protected int getTabHeight() {
        return getTitleView().getTabHeight();
    }
}
