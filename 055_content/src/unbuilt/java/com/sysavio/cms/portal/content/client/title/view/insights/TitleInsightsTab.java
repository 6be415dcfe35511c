/*
 * Shows a title's insights as two iframes side by side, a player frame and an insights frame, or a
 * text label when the service reports an error. Each refresh clears the container and asks the
 * view service for the title's insight info. A request counter, shared by refreshTab and
 * onTabUnselected, lets only the reply to the most recent request build widgets. Leaving the tab
 * clears the frames and advances the counter, so a reply that is still in flight draws nothing.
 */
package com.sysavio.cms.portal.content.client.title.view.insights;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UITitleInsight;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

public class TitleInsightsTab extends TitleViewTab {

    /**
     * Holds either the two frames or the error label, and is emptied on every refresh and whenever
     * the tab is left.
     */
    private HorizontalPanel splitContainer;

    // Incremented on every refresh and when the tab is left, so only the latest reply is shown.
    private int requestCounter;

    public TitleInsightsTab(TitleView parent)
    {
        super(parent);
    }

    @Override
    protected void initialize() {
        getContainer().addStyleDependentName("insights");

        splitContainer = new HorizontalPanel();
        splitContainer.setStyleName("ScrollPanelContainer");
        splitContainer.setWidth("100%");
        getContainer().setWidget(splitContainer);
    }

    @Override
    protected void onTabUnselected() {
      // remove the iframes when the tab is left
      super.onTabUnselected();
      // Advancing the counter here makes any pending reply fail the equality check in refreshTab,
      // so frames are not rebuilt on a tab that is no longer shown.
      requestCounter++;
      splitContainer.clear();
    }

    @Override
    protected void refreshTab() {
        showBusyIndicator();
        splitContainer.clear();
        // Each call captures its own number. If the user refreshes twice, as requests 4 and then
        // 5, the reply to 4 finds the counter at 5 and is ignored.
        final int currentRequest = ++requestCounter;
        getViewService().getInsightInfo(getViewInput().getTitleId(), new NeptuneAsyncCallback<UITitleInsight>() {
            public void onNeptuneFailure(Throwable caught) {
                showSevereError(caught.getMessage());
                hideBusyIndicator();
            }
            public void onNeptuneSuccess(UITitleInsight result) {
              if (currentRequest == requestCounter) {
                  setupFrameHandler(result);
              }
              // The busy indicator is hidden whether or not the reply is current, because the
              // request that raised it has finished.
              hideBusyIndicator();
            }
        });
    }

    private void setupFrameHandler(UITitleInsight titleInsight) {
        // A null error message is the only sign of success. Any non-null message replaces both
        // frames with a label showing that text.
        if (titleInsight.getErrorMsg() == null) {
            String playerUrl = titleInsight.getPlayerUrl();
            String insightsUrl = titleInsight.getInsightUrl();

            /*
             * Both frames are built from the same iframe template; the style class is filled in
             * before the url so that the url text is never altered.
             */
            String iframeHtml = "<iframe class=\"css\" src=\"url\" allowfullscreen/>";
            Widget playerFrameView = new HTML(iframeHtml.replace("css", "player-iframe")
                    .replace("url", SafeHtmlUtils.htmlEscape(playerUrl)));
            Widget insightsFrameView = new HTML(iframeHtml.replace("css", "insight-iframe")
                    .replace("url", SafeHtmlUtils.htmlEscape(insightsUrl)));

            splitContainer.add(playerFrameView);
            splitContainer.add(insightsFrameView);
        } else {
            LabelWidget label = new LabelWidget(titleInsight.getErrorMsg());
            splitContainer.add(label);
        }
        getContainer().setWidget(splitContainer);
    }

    @Override
    protected String getTabName() {
        return getViewMessages().insightsTabName();
    }

    @Override
    public String getTabDisplayName() {
        return getViewMessages().insightsTabName();
    }
}
