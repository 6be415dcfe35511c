package com.sysavio.neptune.widgettoolkit.client.application;

import com.google.gwt.user.client.ui.Widget;

/**
 * Builds the content widget of a menu item when the item is shown, and takes it back when
 * another item replaces it.
 */
public interface WidgetFactory {

    Widget getInstance();

    void release(Widget widget);
}
