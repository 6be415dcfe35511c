package com.sysavio.cms.portal.content.client.tab.titlelist.dnd;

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

/** A drop controller for table rows. */
public class RowDropController extends AbstractPositioningDropController {
    /** The flex table. */
    private FlexTableContainer flexTable;
    /** The move callback. */
    private MoveCallback moveCallback;

    /** An indexed panel wrapper for the flex table. */
    private IndexedPanel flexTableIndexPanel = new IndexedPanel() {
        // Stands in for the table during the drop hit test: row i counts as the widget in column 0
        // of row i.
        @Override
        public Widget getWidget(final int index) {
            return flexTable.getWidget(index, 0);
        }

        @Override
        public int getWidgetCount() {
            return flexTable.getRowCount();
        }

        // Only lookup by row and the row count are supported; the other operations throw.
        @Override
        public int getWidgetIndex(final Widget child) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(final int index) {
            throw new UnsupportedOperationException();
        }
    };

    /** Creates a new instance.
     * @param flexTable The flex table
     * @param moveCallback The callback notified of moves
     */
    public RowDropController(final FlexTableContainer flexTable, final MoveCallback moveCallback) {
        super(flexTable);
        this.flexTable = flexTable;
        this.moveCallback = moveCallback;
    }

    /**
     * Moves a row only when the drop lands below the header, and leaves the table unchanged
     * otherwise.
     */
    @Override
    public void onDrop(final DragContext context) {
        final int draggedRow = ((RowDragController) context.dragController).getDraggedRow();

        // The row nearest to the dropped item.
        int droppedRow = DOMUtil.findIntersect(flexTableIndexPanel,
                new CoordinateLocation(context.mouseX, context.mouseY),
                LocationWidgetComparator.BOTTOM_HALF_COMPARATOR);
        if (droppedRow > draggedRow) {
            droppedRow--; // the dragged row no longer occupies a slot above the drop point
        }

        if (droppedRow > 0) { // Don't move above the header row
            // The callback gets the indices from before the table changes.
            moveCallback.move(draggedRow, droppedRow);
            moveRow(flexTable, draggedRow, droppedRow);
            // The base drop handling runs only when a move was made.
            super.onDrop(context);
        }
    }

    /** Moves a row.
     * @param table The table
     * @param source The row to be moved
     * @param dest The target row
     */
    private void moveRow(final FlexTable table, int source, final int dest) {
        if (dest == source) {
            return;
        }

        int targetRow = dest;

        if (targetRow > source) {
            targetRow++;
        }

        table.insertRow(targetRow);

        if (targetRow < source) {
            source++;
        }

        // Widgets are moved into the new row. Cells without a widget are rebuilt from their HTML.
        for (int i = 0; i < table.getCellCount(source); i++) {
            final Widget w = table.getWidget(source, i);
            if (w != null) {
                table.setWidget(targetRow, i, w);
            } else {
                final HTML html = new HTML(table.getHTML(source, i));
                table.setWidget(targetRow, i, html);
            }
        }

        final String rowStyle = table.getRowFormatter().getStyleName(source);
        table.getRowFormatter().setStyleName(targetRow, rowStyle);
        table.removeRow(source);
    }
}
