package com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of one row of an orderable table, by column name, and whether its check box is
 * checked.
 */
public class TableRow {

    private final Map<String, String> values = new HashMap<String, String>();

    private final boolean checked;

    public TableRow(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    void setValue(String columnName, String value) {
        values.put(columnName, value);
    }

    /**
     * @return the text of the row's cell in the column
     */
    public String getValue(String columnName) {
        return values.get(columnName);
    }
}
