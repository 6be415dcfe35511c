/*
 * Supplies a single search view built once in the constructor, along with a listener that wraps
 * that same view. A notifier handed in later is both stored here and passed on to the view.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class TitleSearchWidgetFactory implements WidgetFactory {

    private final TitleSearchView widget;

    private final WidgetMenuItem.AnchorChangeListener anchorChangeListener;

    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;

    public TitleSearchWidgetFactory(final NeptuneSecurity security) {
        widget = new TitleSearchView(security);
        anchorChangeListener = new TitleSearchAnchorListener(widget);
    }

    /**
     * Returns the same view on every call; no new widget is built per request.
     */
    public Widget getInstance() {
        return widget;
    }

    public void release(final Widget instance) {
        // nothing to do
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier() {
        return anchorChangeNotifier;
    }

    /**
     * getAnchorChangeNotifier returns null until this is first called.
     */
    public void setAnchorChangeNotifier(final WidgetMenuItem.AnchorChangeListener anchorChangeNotifier) {
        this.anchorChangeNotifier = anchorChangeNotifier;
        // The view receives the notifier at once, so the factory and the view always hold the same
        // notifier.
        widget.setAnchorChangeNotifier(this.anchorChangeNotifier);
    }

}
