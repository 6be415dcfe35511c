/*
 * Lets a table row be dragged by a handle widget inside it, showing an HTML copy of the row as the
 * drag proxy. dragStart finds the handle's row and stores it; dragEnd clears it. Between those
 * calls, getDraggedRowIndex tells a drop controller which row is moving.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * Drags the rows of a table by a handle widget in the row: the row stays in place and a copy of
 * it follows the mouse until the drop.
 */
public class TableRowDragController extends PickupDragController {

    private final FlexTable table;

    /**
     * Set to -1 whenever no drag is running.
     */
    private int draggedRowIndex = -1;

    public TableRowDragController(AbsolutePanel boundaryPanel, FlexTable table) {
        super(boundaryPanel, false);
        this.table = table;
        // With a proxy, the real row never leaves the table; newDragProxy builds what the mouse
        // carries.
        setBehaviorDragProxy(true);
        setBehaviorMultipleSelection(false);
    }

    public FlexTable getTable() {
        return table;
    }

    /**
     * @return the row of the handle being dragged, -1 when none is
     */
    public int getDraggedRowIndex() {
        return draggedRowIndex;
    }

    @Override
    public void dragStart() {
        // The row is found before the superclass starts the drag, so the index is ready once the
        // drag is under way.
        draggedRowIndex = rowOf(context.draggable);
        super.dragStart();
    }

    @Override
    public void dragEnd() {
        // The index is cleared only after the superclass finishes the drag, so it can still be
        // read while the drop is handled.
        super.dragEnd();
        draggedRowIndex = -1;
    }

    @Override
    protected Widget newDragProxy(DragContext context) {
        int row = rowOf(context.draggable);
        FlexTable proxy = new FlexTable();
        proxy.setStyleName("nwt-TableRowDragProxy");
        // Row -1 means the handle is not in the table: the proxy stays empty but is still sized.
        if (row >= 0) {
            for (int col = 0; col < table.getCellCount(row); col++) {
                proxy.setWidget(0, col, new HTML(table.getHTML(row, col)));
            }
        }
        // The proxy is as wide as the whole table and as tall as the handle.
        proxy.setPixelSize(table.getOffsetWidth(), context.draggable.getOffsetHeight());
        return proxy;
    }

    private int rowOf(Widget widget) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int col = 0; col < table.getCellCount(row); col++) {
                Widget cell = table.getWidget(row, col);
                // A handle nested inside a cell counts as that cell's row, and the first matching
                // cell, scanning row by row, wins.
                if (cell != null && (cell == widget || cell.getElement().isOrHasChild(widget.getElement()))) {
                    return row;
                }
            }
        }
        return -1;
    }
}
