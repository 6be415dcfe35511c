/*
 * Holds a list item's table layout: an ordered list of UiColumn entries plus a default sort column
 * name and sort order. The sort settings are plain strings that stay null until set. getColumns
 * hands back the field itself, so changes made through it change this object.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class to store the Table structure of a list item
 * </p>
 * 
 */
public class UiTable implements IsSerializable {

    private String defaultSortingOrder;
    private String defaultSortColumnName;
    /**
     * Starts empty rather than null, so addColumn works on a new instance; setColumns swaps in the
     * caller's list as is.
     */
    private List<UiColumn> columns = new ArrayList<UiColumn>();

    public UiTable() {
    }

    public void addColumn(UiColumn col) {
        columns.add(col);
    }

    public String getDefaultSortingOrder() {
        return defaultSortingOrder;
    }

    public void setDefaultSortingOrder(String defaultSortingOrder) {
        this.defaultSortingOrder = defaultSortingOrder;
    }

    public String getDefaultSortColumnName() {
        return defaultSortColumnName;
    }

    public void setDefaultSortColumnName(String defaultSortColumnName) {
        this.defaultSortColumnName = defaultSortColumnName;
    }

    public List<UiColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<UiColumn> columns) {
        this.columns = columns;
    }
}
