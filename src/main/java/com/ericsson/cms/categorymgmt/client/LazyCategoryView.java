/*
 * Creates the CategoryViewPanel with the current security object only when the lazy view asks for
 * its widget, then passes each anchor change on to it while keeping the latest anchor for
 * getAnchor.
 */
package com.ericsson.cms.categorymgmt.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

/**
 * Builds the category screen when it is first shown and hands it the anchor.
 */
public class LazyCategoryView extends LazyView {

    private CategoryViewPanel panel;

    private String anchor = "";

    @Override
    protected Widget createWidget() {
        panel = new CategoryViewPanel(ClientAuthorizationManager.getSecurity());
        return panel;
    }

    @Override
    public String getAnchor() {
        return anchor;
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        this.anchor = anchor == null ? "" : anchor;
        // This needs createWidget to have run first, because panel stays null until then.
        panel.anchorChanged(this.anchor);
    }
}
