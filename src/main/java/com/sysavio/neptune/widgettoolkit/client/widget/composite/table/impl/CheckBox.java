package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

/**
 * The check box of a row of a table, with the record of the row.
 */
public class CheckBox<R> extends com.google.gwt.user.client.ui.CheckBox {

    private R record;

    public CheckBox() {
        super();
    }

    public R getRecord() {
        return record;
    }

    public void setRecord(R record) {
        this.record = record;
    }
}
