package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * The form that shows and edits one record of a table.
 */
public interface DetailView<K, R extends Record<K>> {

    Widget getWidget();

    String getStyleName();

    R getRecord();

    /**
     * Copies the values of the form into the record.
     */
    void commit();

    /**
     * Drops the changes made in the form.
     */
    void revert();

    void saveFailed(Throwable throwable);

    void release();
}
