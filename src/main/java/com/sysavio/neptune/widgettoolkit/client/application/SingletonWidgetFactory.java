package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

/**
 * A widget factory that hands out the same widget every time and keeps it on release.
 */
public class SingletonWidgetFactory implements WidgetFactory {

    private final Widget widget;

    public SingletonWidgetFactory(Widget widget) {
        this.widget = widget;
    }

    public Widget getInstance() {
        return widget;
    }

    public void release(Widget widget) {
        // the single instance is kept for the next showing
    }
}
