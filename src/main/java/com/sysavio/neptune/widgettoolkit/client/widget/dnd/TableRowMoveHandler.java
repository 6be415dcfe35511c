/*
 * Gets row moves: first a chance to cancel, then notice of the move.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

public interface TableRowMoveHandler {

    void onBeforeRowMove(TableRowBeforeMoveEvent event);

    void onRowMove(TableRowMoveEvent event);
}
