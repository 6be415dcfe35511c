package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Tells that a table shows the detail of a record, or the form of a new one.
 */
public class TableDetailViewEvent<K, R extends Record<K>> extends TableViewEvent {

    private final R record;

    private final boolean createView;

    public TableDetailViewEvent(R record, boolean createView) {
        this.record = record;
        this.createView = createView;
    }

    public R getRecord() {
        return record;
    }

    public boolean isCreateView() {
        return createView;
    }
}
