package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.google.gwt.user.client.ui.FlexTable;

/**
 * Tells that the user is about to move a row of a table; a handler may cancel the move.
 */
public class TableRowBeforeMoveEvent {

    private final FlexTable source;

    private final int rowIndex;

    private final int targetRowIndex;

    private boolean canceled = false;

    public TableRowBeforeMoveEvent(FlexTable source, int rowIndex, int targetRowIndex) {
        this.source = source;
        this.rowIndex = rowIndex;
        this.targetRowIndex = targetRowIndex;
    }

    public FlexTable getSource() {
        return source;
    }

    /**
     * @return where the row is now
     */
    public int getRowIndex() {
        return rowIndex;
    }

    public int getOldRowIndex() {
        return rowIndex;
    }

    /**
     * @return where the row is to go
     */
    public int getTargetRowIndex() {
        return targetRowIndex;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
