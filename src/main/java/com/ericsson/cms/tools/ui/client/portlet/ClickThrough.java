/*
 * Shows a scrollable list of tool links fetched from the server, or a no-data label when there is
 * nothing to show. The constructor builds both views and registers a handler, so each time the
 * portlet is attached to the document, load issues an asynchronous getLinks request. The success
 * callback rebuilds the anchors, filters them by href and permission, switches which view is
 * visible, then calls update.
 */
package com.ericsson.cms.tools.ui.client.portlet;

import com.ericsson.cms.tools.ui.client.I18nToolsConstants;
import com.ericsson.cms.tools.ui.client.Link;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcherAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;

/**
 * Portlet on the Tools tab that shows links to Tools UI applications
 */
public class ClickThrough extends Portlet
{
    private ScrollPanel scrollPanel;
    private VerticalPanel panel;
    private I18nToolsConstants constants;
    private SimplePanel empty;
    /**
     * Links into the portal's recording pages are listed only for users holding this permission.
     */
    private static String RECORDING_PERMISSION_VIEW  = "RecordingManagement_View";
    String spec;

    public ClickThrough()
    {
        super("CLICK_THROUGH");
        scrollPanel = new ScrollPanel();
        panel = new VerticalPanel();
        constants = new I18nToolsConstants();

        panel.setWidth("100%");
        setTitle(constants.portletTitle());
        setDisplayName(constants.portletTitle());
        scrollPanel.setHeight("150px");
        scrollPanel.setAlwaysShowScrollBars(false);
        scrollPanel.setWidget(panel);
        add(scrollPanel);

        // Both the scroll panel and the no-data panel stay visible until the first load result
        // picks one of them.
        empty = new SimplePanel(new LabelWidget(constants.portletNoData()));
        add(empty);

        // One handler serves both attach and detach. Only attach does work, so the links are
        // fetched again on every re-attach.
        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    /**
     * Load the links and set up the panel
     */
    private void load()
    {
        // GWT.create returns the RPC proxy bound to the service path declared on
        // UiToolsLinkFetcher.
        UiToolsLinkFetcherAsync linkService = GWT.create(UiToolsLinkFetcher.class);

        linkService.getLinks(new NeptuneAsyncCallback<List<Link>>() {

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // On failure only the anchors are removed, and the visibility of the two panels is
                // left as it was.
                panel.clear();
            }

            @Override
            public void onNeptuneSuccess(List<Link> result)
            {
                if (result.size()==0)
                {
                    // An empty result leaves any old anchors in the panel but hides the panel
                    // behind the no-data label.
                    scrollPanel.setVisible(false);
                    empty.setVisible(true);
                }
                else
                {
                    panel.clear();
                    for (Link l : result)
                    {
                        // Each link falls into one of three cases. Recording portal links need
                        // RECORDING_PERMISSION_VIEW, other hrefs under /portal are dropped, and
                        // anything else is shown. Example: "/portal/#RecordingX",
                        // "/portal/#Assets" and "/apps/tool" give one anchor for a user without
                        // the permission.
                        if(l.getHref().startsWith("/portal/#Recording"))
                        {
                            if(ClientAuthorizationManager.isAuthorized(RECORDING_PERMISSION_VIEW))
                            {
                                Anchor a = new Anchor(l.getDisplayName(), l.getHref());
                                panel.add(a);
                                panel.setCellHorizontalAlignment(a, VerticalPanel.ALIGN_LEFT);
                            }
                        }
                        else if(!l.getHref().startsWith("/portal"))
                        {
                            // The third argument is the anchor target, so these links open in a
                            // browser window or frame named after the display name.
                            Anchor a = new Anchor(l.getDisplayName(), l.getHref(),l.getDisplayName());
                            panel.add(a);
                            panel.setCellHorizontalAlignment(a, VerticalPanel.ALIGN_LEFT);
                        }
                    }

                    // Filtering can remove every link, so emptiness is decided by the anchors
                    // actually added, not by the size of the result.
                    if (panel.getWidgetCount() == 0)
                    {
                        scrollPanel.setVisible(false);
                        empty.setVisible(true);
                    }
                    else
                    {
                        scrollPanel.setVisible(true);
                        empty.setVisible(false);
                    }
                }
                update();
            }
        });
    }

    /**
     * Handler for the DocumentAttachHandler and DocumentDetachHandler
     */
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler
    {
        public void onAttach(DocumentAttachEvent event)
        {
            load();
        }

        public void onDetach(DocumentDetachEvent event)
        {
        }
    }
}
