/*
 * Keeps a column's name and display name, fixed when it is built, plus a width and cell style that
 * stay null until set; subclasses supply getView.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * A column with a name, a display name, a width and a cell style; subclasses make the views.
 */
public abstract class ColumnBase<T, R extends Record<?>> implements Column<T, R> {

    private final String name;

    private final String displayName;

    private String columnWidth;

    private String cellStyle;

    public ColumnBase(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(String columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getColumnCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(String cellStyle) {
        this.cellStyle = cellStyle;
    }

    /**
     * Goes through getColumnCellStyle, so a subclass that overrides that method changes what
     * tables read here too.
     */
    public String getCellStyle() {
        return getColumnCellStyle();
    }
}
