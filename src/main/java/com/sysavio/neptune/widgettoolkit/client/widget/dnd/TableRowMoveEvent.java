package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * Tells that the user has dragged a row of a table to another place. Row indexes count the rows
 * of the table, its header included.
 */
public class TableRowMoveEvent {

    private final FlexTable source;

    private final int oldRowIndex;

    private final int targetRowIndex;

    public TableRowMoveEvent(FlexTable source, int oldRowIndex, int targetRowIndex) {
        this.source = source;
        this.oldRowIndex = oldRowIndex;
        this.targetRowIndex = targetRowIndex;
    }

    public FlexTable getSource() {
        return source;
    }

    /**
     * @return where the row was before the move
     */
    public int getOldRowIndex() {
        return oldRowIndex;
    }

    /**
     * @return where the row is after the move
     */
    public int getRowIndex() {
        return targetRowIndex;
    }

    /**
     * @return the row that the user dropped the row on
     */
    public int getTargetRowIndex() {
        return targetRowIndex;
    }
}
