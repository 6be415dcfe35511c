package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.RefreshWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

public class TitleHistoryTab extends TitleViewTab {
	
	/** Wrapper for progress history view (enhanced with automatic refresh capability) */
	private RefreshWidget<ProgressHistoryPanel> progressHistoryPanel;
	private MetadataHistoryPanel metadataHistoryPanel;

	/** Default refresh timeout (in seconds) -- 3 minutes */
	private static final int DEFAULT_REFRESH_RATE = 180;
	
	/** Minimum allowable refresh timeout (in seconds) -- 30 seconds */
	private static final int MINIMUM_REFRESH_RATE = 30;
	
	/** public tab name */
	public final static String TAB_NAME = "History";
	
	public TitleHistoryTab(TitleView parent) {
		super(parent);
	}

	@Override
	protected void initialize() {
		getContainer().addStyleDependentName("history");
		final ProgressHistoryPanel panel = new ProgressHistoryPanel(this);
		progressHistoryPanel = new RefreshWidget<ProgressHistoryPanel>(panel);
		progressHistoryPanel.setRefreshOnLoad(false);
		progressHistoryPanel.setRefreshPeriod(getRefreshPeriod());
		progressHistoryPanel.addRefreshHandler(new RefreshHandler() {
			public void onRefresh(RefreshEvent event) {
				// automatic refresh event -- only allow it if title compare view is not active
				Widget w = panel.getWidget();
				if (w instanceof TitleCompareView) 
					// do not process
					return;
				handleRefreshEvent(event);
			}
		});
		
		metadataHistoryPanel = new MetadataHistoryPanel(this);
		
		getContainer().setWidget(progressHistoryPanel);
	}

	@Override
	public void refreshTab() {
		showBusyIndicator();
	
		// show progress history panel within title view
		getContainer().setWidget(progressHistoryPanel);
		((ProgressHistoryPanel)progressHistoryPanel.getWidget()).refresh();
		
		// ensure all data is populated in metadata history panel as well
		metadataHistoryPanel.refresh();
	}
	
	@Override
	protected void markUpdated() {
		super.markUpdated();
	}
	
	/**
	 * The result is in milliseconds. A null setting gives 180000, and a setting of 10 is raised to
	 * 30, giving 30000.
	 */
	private int getRefreshPeriod() {
		// Compute the interval to use for the timer (default 3 minutes)
		NeptuneApplication application = NeptuneApplication.getApplication();
		ContentComponent component = (ContentComponent) application.getComponent(ContentComponent.class);
		Integer refreshRateValue = component.getTitleHistoryViewRefreshRate();
		int refreshRate = DEFAULT_REFRESH_RATE;
		try {
			if(refreshRateValue != null) { 
				refreshRate = refreshRateValue.intValue();
				if (refreshRate < MINIMUM_REFRESH_RATE) {
					// Refresh rate cannot fall below minimum refresh rate value.
					refreshRate = MINIMUM_REFRESH_RATE;
				}
			}
		} catch(Exception e) {
			// If cannot convert to a number then just stay with the default 
			refreshRate = DEFAULT_REFRESH_RATE;
		}
		
		return (refreshRate * 1000);
	}
	
	private void handleRefreshEvent(RefreshEvent event) {
		// Make sure we (and all of our parents) are visible before deciding to refresh.
		//
		boolean visible = true;
		Widget widget = progressHistoryPanel;
		// Walks up to the root, which has a null parent. Any hidden ancestor stops the refresh.
		while ((widget != null) && visible) {
			visible &= widget.isVisible();
			widget = widget.getParent();
		}
		
		if (visible) {
			// Invalidate the history and refresh content.
			//
			getViewInput().invalidateHistory();
			refresh();
		}
	}
	
	/**
	 * Shows selected title revision information.
	 * @param titleRevision the selected progress record's title revision
	 */
	void showTitleRevision(final String titleRevision) {
		final Long titleId = getViewInput().getTitleId();
		// Without a title id nothing happens, and the busy indicator is never shown.
		if (titleId == null) 
			return;
		
		showBusyIndicator();
		getViewService().getTitleRevisionInfo(titleId, titleRevision, new NeptuneAsyncCallback<UITitleInfo>() {
			@Override
			public void onNeptuneSuccess(UITitleInfo result) {
				handleGetTitleMetadataSuccess(titleRevision, result);
			}
			@Override
			public void onNeptuneFailure(Throwable caught) {
				handleGetTitleMetadataFailure(titleRevision, caught);
			}
		});
	}

	private void handleGetTitleMetadataSuccess(String revision, UITitleInfo info) {
		metadataHistoryPanel.setInput(revision, info.getSpecification(), info.getTitle().getMetadata(), titleView);
		getContainer().setWidget(metadataHistoryPanel);
		hideBusyIndicator();
	}
	
	private void handleGetTitleMetadataFailure(String revision, Throwable caught) {
		String error = caught.getLocalizedMessage();
		String message = getViewMessages().titleRevisionFetchError(revision, error);
		// The history is dropped after a failed fetch, so the next load of the progress view asks
		// the server again.
		getViewInput().invalidateHistory();
		showErrorPanel(message);
		hideBusyIndicator();
	}

	void showProgressHistory(boolean titleUpdated, String infoMessage, boolean invalidateHistory) {
		getContainer().setWidget(progressHistoryPanel);
		// When both flags are set, titleUpdated takes precedence. The title passed on carries only
		// the id, and either flag triggers a refresh.
		if(titleUpdated) {
			UITitle title = new UITitle();
			title.setId(getViewInput().getTitleId());
			onTitleUpdated(title);
		} else if(invalidateHistory) {
			getViewInput().invalidateHistory();
		}
		if(titleUpdated || invalidateHistory) {
			refresh();
		}
	}
	
	@Override
	protected void onTabUnselected() {
		// Leaving the tab marks it stale and discards the history, so returning to it reloads
		// everything.
		markStale();
		getViewInput().invalidateHistory();
	}
	
	@Override
	protected String getTabName() {
		return TAB_NAME;
	}
	
	@Override
	public String getTabDisplayName() {
		return getViewMessages().historyTabName();
	}

	@Override
	protected void updateTitleHeader(UITitleOverview overview) {
		super.updateTitleHeader(overview);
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
