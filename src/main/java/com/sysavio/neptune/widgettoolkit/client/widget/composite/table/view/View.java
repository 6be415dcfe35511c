package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view;

import com.google.gwt.user.client.ui.Widget;

/**
 * The widget of one cell of a table.
 *
 * @param <T> the type of the value shown
 */
public interface View<T> {

    Widget getWidget();

    /**
     * @return the style of the widget, or null for the table's default
     */
    String getStyleName();

    /**
     * Called when the table drops the cell.
     */
    void release();
}
