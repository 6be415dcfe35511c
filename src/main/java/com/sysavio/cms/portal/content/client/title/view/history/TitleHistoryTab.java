/*
 * Holds the history tab of a title view. It switches one container between a progress history
 * panel and a metadata panel for one revision. The progress panel is wrapped in a RefreshWidget
 * that refreshes on a timer, but only while the panel and all its ancestors are visible. Clicking
 * an older revision calls showTitleRevision, which fetches that revision and swaps in the metadata
 * panel. showProgressHistory switches back and can mark the history for reloading. Leaving the tab
 * marks it stale and invalidates the history.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.RefreshWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

public class TitleHistoryTab extends TitleViewTab {
    
    /**
     * The RefreshWidget owns the timer, and getWidget gives back the wrapped panel that loads the
     * table.
     */
    private RefreshWidget<ProgressHistoryPanel> progressHistoryPanel;
    private MetadataHistoryPanel metadataHistoryPanel;

    /**
     * The configured rate is clamped to at least MINIMUM_REFRESH_RATE. DEFAULT_REFRESH_RATE is
     * used when no rate is configured.
     */
    private static final int DEFAULT_REFRESH_RATE = 180;
    private static final int MINIMUM_REFRESH_RATE = 30;
    
    public static final String TAB_NAME = "History";
    
    /**
     * Title history tab constructor.
     * @param parent parent container; must not be null.
     */
    public TitleHistoryTab(TitleView parent) {
        super(parent);
    }

    @Override
    protected void initialize() {
        getContainer().addStyleDependentName("history");
        
        ProgressHistoryPanel panel = new ProgressHistoryPanel(this);        
        progressHistoryPanel = new RefreshWidget<ProgressHistoryPanel>(panel);
        // Refresh on load is turned off, so the first load comes from refreshTab and the timer
        // only drives later reloads.
        progressHistoryPanel.setRefreshOnLoad(false);
        progressHistoryPanel.setRefreshPeriod(getRefreshPeriod());
        progressHistoryPanel.addRefreshHandler(new RefreshHandler() {            
            public void onRefresh(RefreshEvent event) {                
                handleRefreshEvent(event);
            }
        });
        
        metadataHistoryPanel = new MetadataHistoryPanel(this);
        getContainer().setWidget(progressHistoryPanel);
    }

    /**
     * The progress panel is put back before reloading, so the history view is shown even if a
     * revision's metadata was on screen.
     */
    public void refreshTab() {
        showBusyIndicator();
        getContainer().setWidget(progressHistoryPanel);
        //get the history results from model
        progressHistoryPanel.getWidget().refresh();
        //refresh the metadata history panel
        metadataHistoryPanel.refresh();
    }

    protected void markUpdated() {
        super.markUpdated();
    }
    
    /**
     * Configured 10 is raised to 30 and returns 30000. Unset returns 180000. Configured 60 returns
     * 60000. Any exception while reading falls back to the default.
     */
    private int getRefreshPeriod() {
        NeptuneApplication application = NeptuneApplication.getApplication();
        ContentComponent component = application.getComponent(ContentComponent.class);                
        Integer refreshRateValue = component.getTitleHistoryViewRefreshRate();
        int refreshRate = DEFAULT_REFRESH_RATE;
        try {
            if (refreshRateValue != null) {
                refreshRate = refreshRateValue.intValue();
                if (refreshRate < MINIMUM_REFRESH_RATE) {
                    // minimum threshold
                    refreshRate = MINIMUM_REFRESH_RATE;                    
                }
            }
        } catch (Exception exception) {
            refreshRate = DEFAULT_REFRESH_RATE;
        }
        return refreshRate * 1000;
    }
    
    //refreshes only while the progress panel and all of its ancestors are visible
    private void handleRefreshEvent(RefreshEvent event) {
        boolean visible = true;
        // Walks up from the wrapper through each parent. One hidden widget, such as a hidden
        // enclosing tab, makes visible false and skips the timed refresh.
        Widget widget = progressHistoryPanel;
        while ((widget != null) && visible) {
            visible &= widget.isVisible();
            widget = widget.getParent();
        }
        if (visible == true) {
            getViewInput().invalidateHistory();
            refresh();
        }        
    }
    
    //shows the metadata of the given title revision
    void showTitleRevision(final String titleRevision) {
        Long titleId = getViewInput().getTitleId();
        // Without a title id the request is dropped quietly, before the busy indicator is shown.
        if (titleId == null) {
            return;
        }
        showBusyIndicator();
        getViewService().getTitleRevisionInfo(titleId, titleRevision,
                new NeptuneAsyncCallback<UITitleInfo>() {
            public void onNeptuneSuccess(UITitleInfo result) {
                handleGetTitleMetadataSuccess(titleRevision, result);
            }
            public void onNeptuneFailure(Throwable caught) {
                handleGetTitleMetadataFailure(titleRevision, caught);
            }
        });
    }

    private void handleGetTitleMetadataSuccess(String revision, UITitleInfo titleMetadata) {
        getTitleView().setFeedbackMessage(null);
        // The old feedback message is cleared, and the metadata panel is filled before it replaces
        // the history table in the container.
        metadataHistoryPanel.setInput(revision, titleMetadata.getSpecification(),
                titleMetadata.getTitle().getMetadata(), titleView);
        getContainer().setWidget(metadataHistoryPanel);
        hideBusyIndicator();
    }
    
    //don't fail the tab, just show error panel
    private void handleGetTitleMetadataFailure(String revision, Throwable caught) {
        String error = caught.getLocalizedMessage();
        String message = getViewMessages().titleRevisionFetchError(revision, error);
        // The history is invalidated on failure too, and only the error panel is shown, not a
        // severe error.
        getViewInput().invalidateHistory();
        showErrorPanel(message);
        hideBusyIndicator();
    }
    
    void showProgressHistory(boolean titleUpdated, String infoMessage, boolean invalidateHistory) {
        getTitleView().setFeedbackMessage(infoMessage);
        getContainer().setWidget(progressHistoryPanel);
        // An update sends onTitleUpdated a new UITitle that carries only the current id. Otherwise
        // the history is invalidated only when asked. Either flag then triggers a refresh, and
        // with neither flag set only the message and the panel change.
        if (titleUpdated) {
            UITitle title = new UITitle();
            title.setId(getViewInput().getTitleId());
            onTitleUpdated(title);
        } else if (invalidateHistory) {
            getViewInput().invalidateHistory();
        }
        if (titleUpdated || invalidateHistory) {
            refresh();
        }
    }

    /**
     * Marking the tab stale and invalidating the history make the next selection load fresh data.
     */
    protected void onTabUnselected() {
        markStale();
        getViewInput().invalidateHistory();
    }

    @Override
    protected String getTabName() {
        return TitleHistoryTab.TAB_NAME;
    }

    public String getTabDisplayName() {
        return getViewMessages().historyTabName();
    }

    /**
     * These overrides only call super. Declaring them here makes the protected methods callable
     * from other classes in this package.
     */
    @Override
    protected void updateTitleHeader(UITitleOverview titleOverview) {
        super.updateTitleHeader(titleOverview);
    }

	@Override
	protected int getTabHeight() {
		return super.getTabHeight();
	}

	@Override
	protected int getTabWidth() {
		return super.getTabWidth();
	}

	@Override
	protected int getUsedHeight() {
		return super.getUsedHeight();
	}

	@Override
	protected int getUsedWidth() {
		return super.getUsedWidth();
	}

	@Override
	protected void showBusyIndicator() {
		super.showBusyIndicator();
	}

	@Override
	protected void hideBusyIndicator() {
		super.hideBusyIndicator();
	}

	@Override
	protected void showSevereError(String message) {
		super.showSevereError(message);
	}

	@Override
	protected void showErrorPanel(String message) {
		super.showErrorPanel(message);
	}
    
}
