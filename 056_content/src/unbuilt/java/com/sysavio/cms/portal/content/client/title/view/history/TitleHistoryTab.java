/*
 * Hosts a title's history tab, whose one container holds either a progress-history table or the
 * metadata of an older revision. Clicking a non-latest revision calls showTitleRevision, which
 * fetches the asset specification, then that revision's metadata, and then installs the metadata
 * panel. showProgressHistory and refresh put the progress panel back. While attached, a repeating
 * timer reloads the history, skipping runs when the panel or any ancestor is hidden or the tab is
 * stale.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class TitleHistoryTab extends TitleViewTab {

  private ProgressHistoryPanel progressHistoryPanel;
  private MetadataHistoryPanel metadataHistoryPanel;

  private Timer refreshTimer = null;

  /**
   * Rates are in seconds: 180 is used when no usable value is configured, and 30 is the floor.
   */
  private static final int DEFAULT_REFRESH_RATE = 180;
  private static final int MINIMUM_REFRESH_RATE = 30;

  public TitleHistoryTab(TitleView parent) {
    super(parent);
  }

  @Override
  protected void initialize() {

    progressHistoryPanel = new ProgressHistoryPanel(this);
    metadataHistoryPanel = new MetadataHistoryPanel(this);

    // Both panels are 20 px narrower than the tab, as is the container below.
    progressHistoryPanel.setWidth((super.getTabWidth() - 20) + "px");
    metadataHistoryPanel.setWidth((super.getTabWidth() - 20) + "px");

    getContainer().setWidget(progressHistoryPanel);
    getContainer().setWidth((super.getTabWidth() - 20)  + "px");

  }

  @Override
  public void refresh() {
    showBusyIndicator();
   
    // Refreshing always returns to the progress table, so an open revision view is replaced.
    getContainer().setWidget(progressHistoryPanel);
    progressHistoryPanel.refresh();

    metadataHistoryPanel.refresh();
    metadataHistoryPanel.setWidth((super.getTabWidth() - 20) + "px");

  }
  
  protected void markUpdated() {
    super.markUpdated();
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    
    // Start a refresh timer.
    if (refreshTimer != null) {
      // Cancels a timer left from an earlier load so that two timers never run at once.
      refreshTimer.cancel();
      refreshTimer = null;
    }
    
    // Get the refresh rate from the config.
    NeptuneApplication application = NeptuneApplication.getApplication();
      
    ContentComponent component =
        application.getComponent(ContentComponent.class);

    String refreshRateValue = component.getTitleHistoryViewRefreshRate();
    int refreshRate = DEFAULT_REFRESH_RATE;

    try {
      // For example, " 60 " gives 60 seconds, "10" is raised to 30, and "abc" fails to parse and
      // falls back to 180.
      if (refreshRateValue != null && refreshRateValue.trim().length() > 0) {
        refreshRate = Integer.parseInt(refreshRateValue.trim());
        if (refreshRate < MINIMUM_REFRESH_RATE)
          refreshRate = MINIMUM_REFRESH_RATE;
      }
    }
    catch(Exception ex) {
      refreshRate = DEFAULT_REFRESH_RATE;
    }

    refreshTimer = new Timer() {
      @Override
      public void run() {
        handleTimerEvent();
      }
    };

    // scheduleRepeating takes milliseconds, so 180 seconds becomes 180000.
    refreshTimer.scheduleRepeating(refreshRate * 1000);
  }

  @Override
  protected void onUnload() {
    super.onUnload();
    // Stops the timer on detach so it no longer reloads a tab that is not shown.
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  private void handleTimerEvent() {
    
    if (!progressHistoryPanel.isAttached())
      return;

    // If any container widget is invisible, do not refresh. 
    boolean visible = true;
    Widget widget = progressHistoryPanel;
    
    // Walks up from the panel through its parents and stops at the first hidden widget or the
    // root.
    while (widget != null && visible) {
      visible &= widget.isVisible();
      widget = widget.getParent();
    }

    // The cached history is invalidated first so that refresh fetches fresh records.
    if (visible && getViewInput() != null && !isStale()) {
      getViewInput().invalidateHistory();
      refresh();
    }
  }

  void showTitleRevision(final String titleRevision) {
    
    final Long titleId = getViewInput().getTitleId();
    
    // Without a title id nothing happens, and the busy indicator is never shown.
    if (titleId == null)
      return;
    
    // Each path that follows hides this indicator again, on success or on either failure.
    showBusyIndicator();

    getViewInput().getSpecification(new NeptuneAsyncCallback<UIAssetSpecification>() {
      @Override
      public void onNeptuneSuccess(final UIAssetSpecification specification) {
        handleGetSpecificationSuccess(titleRevision, specification);
      }

      @Override
      public void onNeptuneFailure(Throwable caught) {
        handleGetSpecificationFailure(caught);
      }
    });
  }

  private void handleGetSpecificationSuccess(final String titleRevision, final UIAssetSpecification specification) {

    Long titleId = getViewInput().getTitleId();

    getViewService().getTitleMetadata(titleId, titleRevision,
    		new NeptuneAsyncCallback<UITitleMetadata>() {
          @Override
          public void onNeptuneSuccess(UITitleMetadata result) {
            handleGetTitleMetadataSuccess(titleRevision, specification, result);
          }
          @Override
          public void onNeptuneFailure(Throwable caught) {
            handleGetTitleMetadataFailure(titleRevision, caught);
          }
        });
    
  }
  
  private void handleGetSpecificationFailure(Throwable caught) {

    // A null cause gives empty error text.
    String error = (caught != null ? caught.getLocalizedMessage() : "");

    String name = getViewInput().getSpecificationName();
    // Uses the generic message when the input has no specification name.
    String message = (name != null ? getViewMessages().specificationFetchFailure(name, error) : getViewMessages().defaultSpecificationFetchFailure(error));

    showErrorPanel(message);

    hideBusyIndicator();
  }

  private void handleGetTitleMetadataSuccess(String revision, UIAssetSpecification specification, UITitleMetadata result) {
    // Title version metadata has been retrieved. Show it by setting the container widget
    // to MetadataHistoryPanel.
    getTitleView().setFeedbackMessage(null);
    // Input is set before the panel is shown, so it never appears empty.
    metadataHistoryPanel.setInput(revision, specification, result);
    getContainer().setWidget(metadataHistoryPanel);
    hideBusyIndicator();
  }
  
  private void handleGetTitleMetadataFailure(String revision, Throwable caught) {
    //  Cannot get the title version metadata.
    String error = caught.getLocalizedMessage();
    String message = getViewMessages().titleRevisionFetchError(revision, error);
    // Invalidated so that the next refresh loads the history again.
    getViewInput().invalidateHistory();
    showErrorPanel(message);
    hideBusyIndicator();
  }

  void showProgressHistory(boolean titleUpdated, String infoMessage, boolean invalidateHistory) {
    getTitleView().setFeedbackMessage(infoMessage);
    getContainer().setWidget(progressHistoryPanel);
      
    // A title update notifies with a UITitle carrying only the id. Otherwise the history may just
    // be invalidated, and with both flags false the container switches without reloading.
    if (titleUpdated) {
      UITitle title = new UITitle();
      title.setId(getViewInput().getTitleId());
      onTitleUpdated(title);
    }
    else if (invalidateHistory) {
      getViewInput().invalidateHistory();
    }
    
    if (titleUpdated || invalidateHistory)
      refresh();
  }

  @Override
  protected void onTabSelected() {
    // Each time the tab is selected it reloads fresh history, unless the tab is stale.
    if (!isStale()) {
      getViewInput().invalidateHistory();
      refresh();
    }
  }

  protected int getTabHeight() {
    return super.getTabHeight();
  }

  protected int getTabWidth() {
    return super.getTabWidth();
  }

  protected void showBusyIndicator() {
    super.showBusyIndicator();
  }

  protected void hideBusyIndicator() {
    super.hideBusyIndicator();
  }

  protected void showSevereError(String message) {
    super.showSevereError(message);
  }
}
