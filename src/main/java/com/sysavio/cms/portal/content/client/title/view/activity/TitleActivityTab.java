package com.sysavio.cms.portal.content.client.title.view.activity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.service.ITitleActivityViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleActivityViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.RefreshWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

/**
 * Title view tab that shows the activity of a title in a periodically refreshed {@link ActivityPanel}.
 * 
 */
public class TitleActivityTab extends TitleViewTab {

	private static final int DEFAULT_REFRESH_RATE = 180; // 180 sec = 3 min

	/**
	 * Lower bound for the configured rate, in seconds.
	 */
	private static final int MINIMUM_REFRESH_RATE = 30; // 30 sec

	/** Main panel of this object. */
	private RefreshWidget<ActivityPanel> mainPanel;

	/** Service proxy for fetching the title activity. */
	private ITitleActivityViewServiceAsync titleActivityViewService = (ITitleActivityViewServiceAsync) GWT
			.create(ITitleActivityViewService.class);

	/**
	 * Creates a new instance.
	 * 
	 * @param titleView
	 *            the {@link TitleView} this tab is a child of
	 */
	public TitleActivityTab(TitleView titleView) {
		// The base constructor calls initialize() before titleActivityViewService is assigned, so
		// initialize() must not use the service.
		super(titleView);
	}

	protected void initialize() {
		addStyleDependentName("activity");

		// Sets up the main panel. Make sure that we pick up changes to the table.
		ActivityPanel activityPanel = new ActivityPanel(this);
		mainPanel = new RefreshWidget<ActivityPanel>(activityPanel);
		mainPanel.setRefreshOnLoad(false);
		// The period is in milliseconds: 180000 by default.
		mainPanel.setRefreshPeriod(getRefreshPeriod());
		mainPanel.addRefreshHandler(new RefreshHandler() {
			@Override
			public void onRefresh(RefreshEvent event) {
				handleRefreshEvent(event);
			}
		});

		getContainer().setWidget(mainPanel);
	}

	protected String getTabName() {
		return TAB_NAME;
	}

	public String getTabDisplayName() {
		return getViewMessages().activityTabName();
	}

	/**
	 * This method updates the active title's activity using the service proxy.
	 * 
	 */
	public void refreshTab() {

		showBusyIndicator();
		// The loading label replaces the main panel until the success callback puts it back. After
		// a failure, the error panel stays instead.
		showLoadingMessage();
		refreshPanel();
	}

	/** Displays a loading message until the real panel is ready. */
	private void showLoadingMessage() {
		String message = getViewMessages().activityLoading();
		LabelWidget label = new LabelWidget(message);
		label.addStyleName(STYLE_LOADING_LABEL);
		getContainer().setWidget(label);
	}

	/**
	 * This method refreshes the contents of the tab.
	 */
	void refreshPanel() {

		final Long titleId = getViewInput().getTitleId();

		titleActivityViewService.getTitleActivity(titleId, new NeptuneAsyncCallback<UITitle>() {

			/**
			 * This method handles a successful call for Title Activity data.
			 */
			@Override
			public void onNeptuneSuccess(UITitle result) {
				mainPanel.getWidget().handleGetTitleActivityRecordsSuccess(result
						.getActivity());
				// The panel receives the new data before it is shown again.
				getContainer().setWidget(mainPanel);
				updateTitleHeader(result.getOverview());
				hideBusyIndicator();
			}

			/**
			 * This method handles a failed call for Title Activity data.
			 */
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// A deleted title goes to the view-wide severe error. Other failures get an in-tab
				// error panel whose button retries.
				if (caught instanceof ReadDeletedTitleException) {
					showSevereError(caught.getMessage());
				} else {
					String error = caught.getLocalizedMessage();
					String message = getViewMessages().activityFetchFailure(error);
					showErrorPanel(message);
				}
				// Hidden on both paths, matching showBusyIndicator() in refreshTab().
				hideBusyIndicator();
			}
		});
	}

	private int getRefreshPeriod() {
		NeptuneApplication application = NeptuneApplication.getApplication();
		ContentComponent component = application.getComponent(ContentComponent.class);

		Integer refreshRateValue = component.getTitleSitesViewRefreshRate();
		// Null keeps 180 s, and values below 30 are raised to 30. For example, 10 gives 30000 ms
		// and 300 gives 300000 ms. Above 2147483 s the millisecond product overflows int.
		int refreshRate = DEFAULT_REFRESH_RATE;
		try {
			if (refreshRateValue != null) {
				refreshRate = refreshRateValue;
				if (refreshRate < MINIMUM_REFRESH_RATE) {
					refreshRate = MINIMUM_REFRESH_RATE;
				}
			}
		} catch (Exception e) {
			refreshRate = DEFAULT_REFRESH_RATE;
		}

		// seconds to milliseconds
		return refreshRate * 1000;
	}

	private void handleRefreshEvent(RefreshEvent event) {
		// Only refresh if the panel has a visible parent
		boolean hasVisibleParent = true;

		// Walks up from the container's current widget, and every ancestor must be visible. If the
		// container is empty, the loop is skipped and the refresh runs.
		Widget parent = getContainer().getWidget();
		while (parent != null && hasVisibleParent) {
			hasVisibleParent &= parent.isVisible();
			parent = parent.getParent();
		}

		if (hasVisibleParent) {
			// A timer-driven refresh also clears the dirty flag and swaps in the loading label.
			refresh();
		}
	}

	// -----------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------

	/** Style name for loading message. */
	private static final String STYLE_LOADING_LABEL = "content-TitleMetadataTab-loadingMessage";

	public static final String TAB_NAME = "Activity";
}
