/*
 * Forwards each anchor change to the wrapped TitleCreateView's setInput, which builds a fresh
 * title view on every change.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

class TitleCreateAnchorListener implements WidgetMenuItem.AnchorChangeListener
{

    private TitleCreateView widget;
    
    public TitleCreateAnchorListener(TitleCreateView widget)
    {
        this.widget = widget;
    }

    @Override
    public void anchorChanged(String anchor)
    {
        widget.setInput (anchor);
    }
}
