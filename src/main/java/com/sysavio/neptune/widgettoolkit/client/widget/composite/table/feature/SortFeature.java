package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import java.util.List;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

/**
 * Sorting of a table by one of its sortable columns; the user sorts by clicking a header.
 */
public interface SortFeature<K, R extends Record<K>> {

    List<Column<?, R>> getSortableColumns();

    Column<?, R> getSortColumn();

    /**
     * @return the name of the sort column, null when there is none
     */
    String getSortColumnName();

    SortOrder getSortOrder();

    boolean isAscending();

    Column<?, R> getDefaultSortColumn();

    SortOrder getDefaultSortOrder();

    void setSort(Column<?, R> column, SortOrder order);

    /**
     * Goes back to the default column and order.
     */
    void reset();
}
