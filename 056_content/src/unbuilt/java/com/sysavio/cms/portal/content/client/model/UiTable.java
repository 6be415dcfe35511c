/*
 * Describes a table for GWT RPC transfer: an ordered list of columns plus the name of the default
 * sort column and the default sort order, both null until set.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiTable implements IsSerializable {
    
    private String defaultSortingOrder;
    
    private String  defaultSortColumnName;
    
    /**
     * Starts as an empty list so addColumn works on a new table; setColumns replaces it outright,
     * and after setColumns(null) addColumn throws a NullPointerException.
     */
    private List<UiColumn> columns = new ArrayList<UiColumn>();

    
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

    /**
     * Returns the stored list itself, so changes made through it alter this table.
     */
    public List<UiColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<UiColumn> columns) {
        this.columns = columns;
    }

    
}
