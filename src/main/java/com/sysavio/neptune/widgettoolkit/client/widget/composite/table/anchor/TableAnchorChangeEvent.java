package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

/**
 * Tells that the state of a table, as its anchor keeps it, has changed.
 */
public class TableAnchorChangeEvent {

    private final TableAnchor anchor;

    public TableAnchorChangeEvent(TableAnchor anchor) {
        this.anchor = anchor;
    }

    public TableAnchor getAnchor() {
        return anchor;
    }
}
