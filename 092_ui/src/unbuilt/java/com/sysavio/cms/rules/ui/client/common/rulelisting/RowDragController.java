/*
 * Builds the drag proxy for a table row. When a widget inside a FlexTableContainer is picked up,
 * newDragProxy finds that widget's row and stores its index for getDraggedRow. It then returns a
 * one-row table that copies the row's cell HTML, the table style and the row style. The
 * constructor turns on proxy dragging and turns off multiple selection.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

/**
 * Drag controller for table rows.
 */
public class RowDragController extends PickupDragController {

    private int draggedRow;

    public RowDragController(AbsolutePanel boundaryPanel) {
        // The false argument stops the boundary panel itself from accepting drops.
        super(boundaryPanel, false);
        setBehaviorDragProxy(true);
        setBehaviorMultipleSelection(false);
    }

    public int getDraggedRow() {
        return draggedRow;
    }

    protected Widget newDragProxy(DragContext context) {
        FlexTableContainer table = (FlexTableContainer) context.draggable.getParent();
        // Determine which row is being dragged.
        for (int i = 0; i < table.getRowCount(); i++) {
            for (int j = 0; j < table.getCellCount(i); j++) {
                Widget w = table.getWidget(i, j);
                if (w == context.draggable) {
                    draggedRow = i;
                    // This break exits only the column loop, so the row scan goes on; a widget has
                    // one parent cell, so the stored index does not change.
                    break;
                }
            }
        }

        // Create temp table to hold the dragged row.
        FlexTableContainer proxyTable = new FlexTableContainer();
        proxyTable.setStyleName(table.getStyleName());
        proxyTable.insertRow(0);

        // Copy over the HTML of the dragged row.
        for (int col = 0; col < table.getCellCount(draggedRow); col++) {
            // Each cell's markup becomes a static HTML widget, so the real cell widgets stay in
            // the source table.
            HTML html = new HTML(table.getHTML(draggedRow, col));
            proxyTable.setWidget(0, col, html);
        }

        // Copy the style.
        String rowStyle = table.getRowFormatter().getStyleName(draggedRow);
        proxyTable.getRowFormatter().setStyleName(0, rowStyle);
        return proxyTable;
    }
}
