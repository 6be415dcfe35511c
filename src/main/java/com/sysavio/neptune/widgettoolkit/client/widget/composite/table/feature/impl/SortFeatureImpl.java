/*
 * Keeps a table's current sort column and order beside a fixed default, which the constructor
 * applies at once and reset restores. A null order, whether given as the default or to setSort,
 * becomes ascending, so getSortOrder does not return null. The column may be null, which means no
 * sort. Sortable columns are kept in the order they were added, without duplicates, and
 * getSortableColumns returns this same list.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

/**
 * Sorting by one column at a time, starting from a default column and order.
 */
public class SortFeatureImpl<K, R extends Record<K>> implements SortFeature<K, R> {

    /**
     * Duplicates are found with contains, so they are decided by the column's equals.
     */
    private final List<Column<?, R>> sortableColumns = new ArrayList<Column<?, R>>();

    private final Column<?, R> defaultSortColumn;

    private final SortOrder defaultSortOrder;

    private Column<?, R> sortColumn;

    private SortOrder sortOrder;

    public SortFeatureImpl(Column<?, R> defaultSortColumn, SortOrder defaultSortOrder) {
        this.defaultSortColumn = defaultSortColumn;
        this.defaultSortOrder = (defaultSortOrder == null) ? SortOrder.ASCENDING : defaultSortOrder;
        // Starting on the defaults means a new table is sorted by the default column before any
        // click or anchor.
        reset();
    }

    public void addSortableColumn(Column<?, R> column) {
        if (column != null && !sortableColumns.contains(column)) {
            sortableColumns.add(column);
        }
    }

    public List<Column<?, R>> getSortableColumns() {
        return sortableColumns;
    }

    public Column<?, R> getSortColumn() {
        return sortColumn;
    }

    public String getSortColumnName() {
        // Null when no column is set; SortFeatureHandler then writes no sort tokens into the
        // anchor.
        return (sortColumn == null) ? null : sortColumn.getName();
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public boolean isAscending() {
        return sortOrder == SortOrder.ASCENDING;
    }

    public Column<?, R> getDefaultSortColumn() {
        return defaultSortColumn;
    }

    public SortOrder getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public void setSort(Column<?, R> column, SortOrder order) {
        this.sortColumn = column;
        // The same null rule as the default order, so isAscending is true after setSort(column,
        // null).
        this.sortOrder = (order == null) ? SortOrder.ASCENDING : order;
    }

    public void reset() {
        sortColumn = defaultSortColumn;
        sortOrder = defaultSortOrder;
    }
}
