/*
 * Handles drops on a FlexTable and reorders its rows. A drop counts only when it comes from a
 * TableRowDragController on the same table. The moving row is the index that controller recorded
 * at drag start. The target row comes from the mouse position, matched against IndexedTablePanel,
 * which shows each row's first cell to the gwt-dnd lookup. Handlers get a before-event, and any of
 * them can cancel. Otherwise the row is moved, and then every handler gets the move event.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.dnd;

import java.util.ArrayList;
import java.util.List;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.drop.AbstractPositioningDropController;
import com.allen_sauer.gwt.dnd.client.util.CoordinateLocation;
import com.allen_sauer.gwt.dnd.client.util.DOMUtil;
import com.allen_sauer.gwt.dnd.client.util.LocationWidgetComparator;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Takes the rows that a TableRowDragController drags over its table and moves them where they are
 * dropped. Its handlers are asked before the move (and may cancel it), then told of it.
 */
public class TableRowMoveController extends AbstractPositioningDropController {

    /**
     * Built once over the same table and read at each drop, so it always sees the current rows.
     */
    private final IndexedTablePanel tableWrapper;

    /**
     * Kept in registration order, with no nulls and no duplicates, as addTableRowMoveHandler
     * ensures.
     */
    private final List<TableRowMoveHandler> handlers = new ArrayList<TableRowMoveHandler>();

    public TableRowMoveController(FlexTable table) {
        super(table);
        tableWrapper = new IndexedTablePanel(table);
    }

    @Override
    public FlexTable getDropTarget() {
        // The constructor only passes a FlexTable, so the target is always one.
        return (FlexTable) super.getDropTarget();
    }

    @Override
    public void onDrop(DragContext context) {
        if (!(context.dragController instanceof TableRowDragController)) {
            return;
        }
        TableRowDragController dragController = (TableRowDragController) context.dragController;
        FlexTable table = getDropTarget();
        // A row dragged from another table is ignored here.
        if (table != dragController.getTable()) {
            return;
        }
        int rowIndex = dragController.getDraggedRowIndex();
        int targetRowIndex = getTargetRowIndex(context);
        // An index of -1, for example when the handle was not found in any row, ends the drop with
        // no events.
        if (!isValidIndex(rowIndex) || !isValidIndex(targetRowIndex)) {
            return;
        }
        TableRowBeforeMoveEvent beforeEvent = new TableRowBeforeMoveEvent(table, rowIndex, targetRowIndex);
        // Handlers are called over a copy of the list, so one can add or remove handlers during
        // the call. The first cancel skips the rest of the handlers and the move.
        for (TableRowMoveHandler handler : new ArrayList<TableRowMoveHandler>(handlers)) {
            handler.onBeforeRowMove(beforeEvent);
            if (beforeEvent.isCanceled()) {
                return;
            }
        }
        // The move comes before the event, so handlers see the table in its new order.
        moveRow(rowIndex, targetRowIndex);
        TableRowMoveEvent event = new TableRowMoveEvent(table, rowIndex, targetRowIndex);
        for (TableRowMoveHandler handler : new ArrayList<TableRowMoveHandler>(handlers)) {
            handler.onRowMove(event);
        }
        // The superclass drop runs only after a completed move; each early return skips it.
        super.onDrop(context);
    }

    public void addTableRowMoveHandler(TableRowMoveHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeTableRowMoveHandler(TableRowMoveHandler handler) {
        handlers.remove(handler);
    }

    private int getTargetRowIndex(DragContext context) {
        CoordinateLocation location = new CoordinateLocation(context.mouseX, context.mouseY);
        // Gives an insertion slot among the rows, judged by each row's first cell and the mouse
        // position.
        int slot = DOMUtil.findIntersect(tableWrapper, location, LocationWidgetComparator.BOTTOM_HALF_COMPARATOR);
        int rowIndex = ((TableRowDragController) context.dragController).getDraggedRowIndex();
        // Slots after the dragged row shift down one, since that row leaves its place. For
        // example, dragged row 1 and slot 4 give target 3, while slot 1 gives 1, which means no
        // move.
        return slot > rowIndex ? slot - 1 : slot;
    }

    private boolean isValidIndex(int index) {
        // Checked against the row count at the time of the call.
        return index >= 0 && index < getDropTarget().getRowCount();
    }

    /**
     * Moves the cells of a row, with their styles, to the target row.
     */
    protected void moveRow(int startIndex, int dropIndex) {
        FlexTable table = getDropTarget();
        if (dropIndex == startIndex) {
            return;
        }
        // Moving down, the copy goes one row below the target, so that removing the old row lands
        // it on the target. For example, start 1 and drop 3 insert at 4, then removing row 1
        // leaves the copy at 3.
        if (dropIndex > startIndex) {
            dropIndex++;
        }
        table.insertRow(dropIndex);
        // Moving up, the inserted row pushes the old row down one. For example, start 3 and drop 1
        // insert at 1, and the old row is now 4.
        if (dropIndex < startIndex) {
            startIndex++;
        }
        for (int i = 0; i < table.getCellCount(startIndex); i++) {
            // Each cell widget is moved into the new row, because GWT's setWidget takes it out of
            // its old cell; cells with only text are copied as HTML.
            Widget widget = table.getWidget(startIndex, i);
            if (widget != null) {
                table.setWidget(dropIndex, i, widget);
            } else {
                table.setWidget(dropIndex, i, new HTML(table.getHTML(startIndex, i)));
            }
            table.getCellFormatter().setStyleName(dropIndex, i, table.getCellFormatter().getStyleName(startIndex, i));
            // Column spans are copied with each cell's style, so merged cells keep their layout.
            table.getFlexCellFormatter().setColSpan(dropIndex, i, table.getFlexCellFormatter().getColSpan(startIndex, i));
        }
        table.getRowFormatter().setStyleName(dropIndex, table.getRowFormatter().getStyleName(startIndex));
        // The old row is removed last, since every index above was worked out with it still in
        // place.
        table.removeRow(startIndex);
    }

    /**
     * The rows of the table, each as its first cell, for the position lookups of gwt-dnd.
     */
    private static final class IndexedTablePanel implements IndexedPanel {

        private final FlexTable table;

        IndexedTablePanel(FlexTable table) {
            this.table = table;
        }

        public Widget getWidget(int index) {
            // Gives null for a row whose first cell holds text and no widget.
            return table.getWidget(index, 0);
        }

        public int getWidgetCount() {
            return table.getRowCount();
        }

        public int getWidgetIndex(Widget child) {
            for (int row = 0; row < table.getRowCount(); row++) {
                // Matches only the first cell, and by identity.
                if (table.getWidget(row, 0) == child) {
                    return row;
                }
            }
            return -1;
        }

        public boolean remove(int index) {
            // This view never changes the table.
            throw new UnsupportedOperationException();
        }
    }
}
