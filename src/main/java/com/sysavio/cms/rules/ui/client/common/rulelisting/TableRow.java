/*
 * Holds one row's cell values keyed by column name, plus a checked flag that is fixed at
 * construction.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to store table row data
 */
public class TableRow {
    private List<String> colName;
    private List<String> colData = new ArrayList<String>(8);
    private boolean checked;

    public TableRow(List<String> colName, boolean checked) {
        this.colName = colName;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setValue(String name, String value) {
        int colIndex = colName.indexOf(name);
        // This inserts rather than replaces, which shifts later values; with names [a, b] and an
        // empty list, setting b first gives index 1 > size 0 and throws.
        colData.add(colIndex, value);
    }

    public String getValue(String name) {
        return colData.get(colName.indexOf(name));
    }

    public int getColumnCount() {
        return colName.size();
    }
}
