/*
 * Creates one TitleCreateView and one anchor listener bound to it at construction. Every
 * getInstance call returns that same view, so release has nothing to free. A notifier set through
 * setAnchorChangeNotifier is kept and pushed to the view, which forwards it to its title view.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Widget Factory for the Title Create component.
 */
public class TitleCreateWidgetFactory implements WidgetFactory
{
    private final TitleCreateView widget;
    private final TitleCreateAnchorListener anchorChangeListener;
    /**
     * Null until setAnchorChangeNotifier is called; the getter returns it exactly as stored.
     */
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    
    public TitleCreateWidgetFactory(NeptuneSecurity security)
    {
        widget = new TitleCreateView (security);
        anchorChangeListener = new TitleCreateAnchorListener (widget);
    }

    public Widget getInstance()
    {
        return widget;
    }

    public void release(Widget widget)
    {
        // No action
        
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
    {
        return anchorChangeListener;
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeNotifier()
    {
        return anchorChangeNotifier;
    }

    public void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeNotifier)
    {
        this.anchorChangeNotifier = anchorChangeNotifier;
        widget.setAnchorChangeNotifier (this.anchorChangeNotifier);
    }
    
}
