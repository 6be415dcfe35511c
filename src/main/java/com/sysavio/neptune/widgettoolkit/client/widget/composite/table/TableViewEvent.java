package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Tells that a table has gone back to its list of records.
 */
public class TableViewEvent {

    public TableViewEvent() {
    }
}
