package com.sysavio.cms.portal.content.client.tab.titlelist.dnd;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;

/** A drag controller for table rows. */
public class RowDragController extends PickupDragController {
    /** The dragged row. */
    private int draggedRow;

    /** Creates a new instance.
     * @param boundaryPanel The boundary panel
     */
    public RowDragController(AbsolutePanel boundaryPanel) {
        // Dropping onto the boundary panel itself is not allowed, so only registered drop
        // controllers accept a drop.
        super(boundaryPanel, false);
        // A proxy is dragged, so the real row stays in the table until a drop controller moves it.
        setBehaviorDragProxy(true);
        setBehaviorMultipleSelection(false);
    }

    /** @return The dragged row */
    public int getDraggedRow() {
        return draggedRow;
    }

    /**
     * Records which row is being dragged for the drop controller to read. The draggable must be a
     * cell widget whose parent is a FlexTableContainer, or the cast fails. The proxy holds HTML
     * copies of the cells, not the row's own widgets.
     */
    @Override
    protected Widget newDragProxy(final DragContext context) {
        final FlexTableContainer table = (FlexTableContainer) context.draggable.getParent();

        // Find the index of dragged row
        for (int i = 0; i < table.getRowCount(); i++) {
            for (int j = 0; j < table.getCellCount(i); j++) {
                final Widget w = table.getWidget(i, j);
                if (w == context.draggable) {
                    this.draggedRow = i;
                    break;
                }
            }
        }

        // Build a new table that will contain only one row to be dragged while retaining the same style.
        final FlexTableContainer proxyTable = new FlexTableContainer();
        // The table and row styles are copied so the proxy looks like the original row.
        proxyTable.setStyleName(table.getStyleName());
        proxyTable.insertRow(0);

        for (int i = 0; i < table.getCellCount(draggedRow); i++) {
            final HTML html = new HTML(table.getHTML(draggedRow, i));
            proxyTable.setWidget(0, i, html);
        }

        final String rowStyle = table.getRowFormatter().getStyleName(draggedRow);
        proxyTable.getRowFormatter().setStyleName(0, rowStyle);

        return proxyTable;
    }

}
