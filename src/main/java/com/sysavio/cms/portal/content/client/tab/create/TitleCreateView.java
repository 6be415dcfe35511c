/*
 * Lazily creates a TitleView for making a title and routes its events. Cancel navigates to the
 * content search anchor, and anchor changes for an existing title are written into browser history
 * under that anchor; all other anchor changes go to the lazy view's own delegation. getAnchor
 * returns null until the widget has been created.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

class TitleCreateView extends LazyView {

    private static final String CONTENT_SEARCH_ANCHOR = "Content.Search";

    private TitleView titleView;
    
    private TitleViewEventHandler eventHandler;

    /**
     * Constructor
     */
    public TitleCreateView() {
    }

    public String getAnchor() {
        return (this.titleView != null ? this.titleView.getAnchor() : null);
    }

    protected void setWidgetAnchor(String anchor) {
        // Requires createWidget to have run, since titleView is set only there.
        this.titleView.setAnchor(anchor);
    }

    protected Widget createWidget() {
        this.titleView = new TitleView();
        // One handler object serves both cancel and anchor change events.
        eventHandler=new TitleViewEventHandler();
        
        this.titleView.addViewCancelHandler(eventHandler);
        this.titleView.addViewAnchorChangeHandler(eventHandler);
        return this.titleView;
    }

    /**
     * Private view event handler class
     */
    private final class TitleViewEventHandler implements ViewCancelHandler, ViewAnchorChangeHandler {
        public void onCancel(ViewCancelEvent event) {
            // The one-argument newItem also fires a history change event, so the application
            // navigates to the search anchor.
            History.newItem(CONTENT_SEARCH_ANCHOR);
        }

        @Override
        public void onAnchorChange(ViewAnchorChangeEvent event) {
            // For an existing title the anchor is nested under the search anchor; for example
            // "Edit" becomes "Content.Search.Edit", while a null or blank anchor gives just
            // "Content.Search".
            if (TitleCreateView.this.titleView.getInput() != null && TitleCreateView.this.titleView.getInput().isExistingTitle()) {
                String anchor = CONTENT_SEARCH_ANCHOR;
                if (event.getAnchor() != null && event.getAnchor().trim().length() > 0) {
                    anchor += "." + event.getAnchor();
                }
                // Passing false adds the history entry without firing a change event, so only the
                // address changes.
                History.newItem(anchor, false);
            } else {
                TitleCreateView.this.delegateViewAnchorChangeEvent(event);
            }
        }
    }

}
