package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.drop.AbstractPositioningDropController;
import com.allen_sauer.gwt.dnd.client.util.CoordinateLocation;
import com.allen_sauer.gwt.dnd.client.util.DOMUtil;
import com.allen_sauer.gwt.dnd.client.util.LocationWidgetComparator;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

/**
 * Drop controller for table rows.
 */
public class RowDropController extends AbstractPositioningDropController {
    private FlexTableContainer flexTable;
    private MoveCallback moveCallback;

    // Exposes the table rows (first column widgets) as an indexed panel for intersection lookup
    private IndexedPanel flexTableIndexPanel = new IndexedPanel() {

        @Override
        public Widget getWidget(int index) {
            // The column 0 widget stands for its whole row. Header row 0 is included, so these
            // indices are table row indices.
            return flexTable.getWidget(index, 0);
        }

        @Override
        public int getWidgetCount() {
            return flexTable.getRowCount();
        }

        @Override
        public int getWidgetIndex(Widget child) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(int index) {
            throw new UnsupportedOperationException();
        }
    };

    public RowDropController(FlexTableContainer flexTable, MoveCallback moveCallback) {
        super(flexTable);
        this.flexTable = flexTable;
        this.moveCallback = moveCallback;
    }

    @Override
    public void onDrop(DragContext context) {
        int draggedRow = ((RowDragController)context.dragController).getDraggedRow();
        // Worked example: the pointer resolves to table row 3, which gives destRow 3 moving up,
        // or destRow 2 when moving down past the dragged row.
        int destRow = DOMUtil.findIntersect(flexTableIndexPanel,
            new CoordinateLocation(context.mouseX, context.mouseY),
            LocationWidgetComparator.BOTTOM_HALF_COMPARATOR);
        if (destRow > draggedRow) {
            destRow--; // the dragged row no longer occupies a slot above the drop point
        }

        // A result of 0 or less is ignored: no callback, no local move, and super.onDrop is not
        // called.
        if (destRow > 0) {
            // The callback gets the indices before the table is rearranged locally.
            moveCallback.move(draggedRow, destRow); // callback will refresh table
            moveRow(flexTable, draggedRow, destRow);
            super.onDrop(context); // removes the drag proxy
        }
    }

    /**
     * Moves a row to a new position in a table.
     * 
     * @param flexTable the table
     * @param source the original row index
     * @param dest the new row index
     */
    private void moveRow(FlexTable flexTable, int source, int dest) {
        if (dest == source) {
            return; // source and dest are same, no need to move any thing
        }

        // Moving down, insert one below dest so the row lands on dest once source is removed.
        // Example: source 2, dest 4 inserts at 5; removing 2 leaves it at 4.
        if (dest > source) {
            dest++;
        }

        // Create new row in the table.
        flexTable.insertRow(dest);
        // Moving up, the new row pushes source down by one. Example: source 4, dest 1 inserts at
        // 1, so source becomes 5.
        if (dest < source) {
            source++;
        }

        // Copy the HTML from the source row.
        for (int col = 0; col < flexTable.getCellCount(source); col++) {
            // Existing widgets are moved into the new row. Cells with no widget are rebuilt from
            // their HTML.
            Widget w = flexTable.getWidget(source, col);
            if (w != null) {
                flexTable.setWidget(dest, col, w);
            } else {
                HTML html = new HTML(flexTable.getHTML(source, col));
                flexTable.setWidget(dest, col, html);
            }
        }

        // Copy the style.
        String rowStyle = flexTable.getRowFormatter().getStyleName(source);
        flexTable.getRowFormatter().setStyleName(dest, rowStyle);
        // Removal comes last, after content and style are copied from the source row.
        flexTable.removeRow(source);
    }
}
