package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;

/**
 * Title tab built from two panels that share one container: the progress history, shown by
 * default, and a read-only metadata view of a chosen revision.
 */
public class TitleHistoryTab extends TitleViewTab {

    private ProgressHistoryPanel progressHistoryPanel;
    private MetadataHistoryPanel metadataHistoryPanel;
    /**
     * Internal tab key returned by getTabName; the label users see comes from the view messages
     * instead.
     */
    public static final String TAB_NAME = "History";

    public TitleHistoryTab(final TitleView parent) {
        super(parent);
    }

    @Override
    protected void initialize() {
        getContainer().addStyleDependentName("history");

        // Setup the panels that make up the screen.
        progressHistoryPanel = new ProgressHistoryPanel(this);
        // Both panels are created once here; later calls only swap which one the container holds.
        metadataHistoryPanel = new MetadataHistoryPanel(this);

        getContainer().setWidget(progressHistoryPanel);
    }

    @Override
    public void refreshTab() {
        showBusyIndicator();

        // Default to showing the progress history panel each time we refresh
        getContainer().setWidget(progressHistoryPanel);
        progressHistoryPanel.refresh();

        // Just refresh the metadata history panel, it will be made
        // visible at the appropriate time.
        metadataHistoryPanel.refresh();
    }

    @Override
    protected void markUpdated() {
        super.markUpdated();
    }

    /**
     * Invalidates the history and refreshes the tab if the progress history panel and all its parents are visible.
     */
    private void handleRefreshEvent(RefreshEvent event) {
        // Walks from the progress panel up through every ancestor, because a hidden ancestor hides
        // the panel even when its own flag is set; the loop stops at the first hidden widget.
        boolean visible = true;
        Widget widget = progressHistoryPanel;
        while (widget != null && visible) {
            visible &= widget.isVisible();
            widget = widget.getParent();
        }
        // History is invalidated and reloaded only when the whole chain up to the root is visible.
        if (visible) {
            getViewInput().invalidateHistory();
            refresh();
        }
    }

    /**
     * <p>Display a prior title revision.
     * <p>To generate this correctly, we must:
     * <ul>
     *     <li>Load the title information for the revision.</li>
     *     <li>Pass along the information to the MetadataHistoryPanel to display the readonly panels describing
     *      the original title.</li>
     * </ul>
     * </p>
     */
    void showTitleRevision(final String titleRevision) {
        // Without a title id there is nothing to fetch, so the method returns before the busy
        // indicator is shown.
        Long titleId = getViewInput().getTitleId();
        if (titleId == null) {
            return;
        }

        // First, we need to fetch the title data for the given title revision.
        showBusyIndicator();

        // Both handlers hide the busy indicator shown above, so it is cleared whether the fetch
        // succeeds or fails.
        getViewService().getTitleRevisionInfo(titleId, titleRevision, new NeptuneAsyncCallback<UITitleInfo>() {
            @Override
            public void onNeptuneSuccess(UITitleInfo result) {
                handleGetTitleMetadataSuccess(titleRevision, result);
            }

            public void onNeptuneFailure(Throwable caught) {
                handleGetTitleMetadataFailure(titleRevision, caught);
            }
        });
    }

    /**
     * Actually perform the call that sets up the display of the prior metadata.
     * @param revision The title revision which is being displayed.
     * @param info The information relating to that title revision.
     */
    private void handleGetTitleMetadataSuccess(final String revision, final UITitleInfo info) {
        // The metadata panel is given its input before it replaces the progress panel in the
        // container.
        metadataHistoryPanel.setInput(revision,
                info.getRevisionInfo().isDraft(),
                info.getSpecification(),
                info.getTitle().getMetadata(),
                this.titleView);
        getContainer().setWidget(metadataHistoryPanel);

        hideBusyIndicator();
    }

    private void handleGetTitleMetadataFailure(final String revision, final Throwable caught) {
        // The service's error text is embedded in the message together with the revision that
        // failed.
        final String error = caught.getLocalizedMessage();
        final String message = getViewMessages().titleRevisionFetchError(revision, error);

        // Invalidate the history before showing the error.
        getViewInput().invalidateHistory();

        showErrorPanel(message);
        hideBusyIndicator();
    }

    /**
     * Cause the history panel to be displayed.
     * @param refresh If true the title is marked as updated and the tab is refreshed. If false, it merely makes
     *                the history panel visible.
     * @param refreshHistory If true the history is invalidated and the tab is refreshed.
     */
    void showProgressHistory(boolean refresh, final String titleId, boolean refreshHistory) {
        // The progress panel is shown in every case, even when no refresh follows.
        this.getContainer().setWidget(progressHistoryPanel);

        // When refresh is true, refreshHistory is not used to invalidate the history here; both
        // flags lead to the same full refresh below.
        if (refresh) {
            UITitle title = new UITitle();
            title.setId(this.getViewInput().getTitleId());
            this.onTitleUpdated(title);
        } else
            if (refreshHistory) {
                this.getViewInput().invalidateHistory();
        }

        // With both flags false, this method only switches the visible panel and sends no request.
        if (refresh || refreshHistory) {
            // Trigger a complete refresh so we can pick up the most recent changes
            refresh();
        }
    }

    // ------
    // Tab overrides
    // ------

    @Override
    protected void onTabUnselected() {
        // Leaving the tab marks it stale and drops the cached history held by the view input.
        markStale();
        this.getViewInput().invalidateHistory();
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
    protected void updateTitleHeader(final UITitleOverview titleOverview) {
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
    protected void showSevereError(final String message) {
        super.showSevereError(message);
    }

    @Override
    protected void showErrorPanel(final String message) {
        super.showErrorPanel(message);
    }
}
