package com.sysavio.workflow.web.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table as configured: its columns in order, and the column and order it sorts by at first.
 */
public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String defaultSortingColumn;
    private final String defaultSortingOrder;
    private final List<Column> columns = new ArrayList<Column>();

    public Table(String defaultSortingColumn, String defaultSortingOrder, List<Column> columns) {
        this.defaultSortingColumn = defaultSortingColumn;
        this.defaultSortingOrder = defaultSortingOrder;
        this.columns.addAll(columns);
    }

    public List<Column> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    /** The column of the given heading, or null. */
    public Column getColumn(String columnName) {
        for (Column column : columns) {
            if (columnName != null && columnName.equals(column.getColumnName())) {
                return column;
            }
        }
        return null;
    }

    public String getDefaultSortingColumn() {
        return defaultSortingColumn;
    }

    public String getDefaultSortingOrder() {
        return defaultSortingOrder;
    }
}
