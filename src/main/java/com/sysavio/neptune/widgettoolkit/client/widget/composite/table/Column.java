package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A column of a table: its header and, for each record, the view of its cell.
 *
 * @param <T> the type of the cell values
 * @param <R> the type of the records
 */
public interface Column<T, R extends Record<?>> {

    /**
     * @return the name that sorting and the anchor use
     */
    String getName();

    String getDisplayName();

    /**
     * @return the width of the column (e.g. "10%"), or null
     */
    String getColumnWidth();

    /**
     * @return the style of the column's cells, or null
     */
    String getCellStyle();

    View<T> getView(R record);
}
