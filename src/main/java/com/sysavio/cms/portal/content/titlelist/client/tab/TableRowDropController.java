package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.drop.AbstractPositioningDropController;
import com.allen_sauer.gwt.dnd.client.util.CoordinateLocation;
import com.allen_sauer.gwt.dnd.client.util.DOMUtil;
import com.allen_sauer.gwt.dnd.client.util.LocationWidgetComparator;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowDragController;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link com.google.gwt.user.client.ui.FlexTable} drop controller.
 * The controller allows reordering of rows within the table. Cells that hold no widget are moved as HTML.
 * 
 */
public class TableRowDropController extends AbstractPositioningDropController {

	/**
	 * Exposes the table's rows as an IndexedPanel so that DOMUtil.findIntersect can find the row
	 * under the mouse.
	 */
	private final IndexedTablePanel tableWrapper;
	
	private List<TableRowMoveHandler> handlers = new ArrayList<TableRowMoveHandler>();
	

	/**
	 * Construct a {@link TableRowDropController}.
	 * 
	 * @param table the table holding the draggable rows
	 */
	public TableRowDropController(FlexTable table) {
		super(table);
		tableWrapper = new IndexedTablePanel(table);
	}

	/**
	 * Get the FlexTable associated with the drop target.
	 * @return the FlexTable
	 */
	@Override
	public FlexTable getDropTarget() {
		return (FlexTable) super.getDropTarget();
	}

	/**
	 * Order the rows within the {@link com.google.gwt.user.client.ui.FlexTable}.
	 */
	@Override
	public void onDrop(DragContext context) {
		// Drops from any other kind of drag controller are ignored, and no handler is notified.
		if(!(context.dragController instanceof TableRowDragController))
		{
			return;
		}
		TableRowDragController myDragController = (TableRowDragController)context.dragController;
		
		FlexTable table = getDropTarget();
		// Rows are only reordered within their own table. A row dragged from another table is
		// ignored.
		if(!table.equals(myDragController.getTable()))
		{
			// if the dropping table is not the same table as the table associated with the drag controller, exit
			return;
		}
		else
		{
			int rowIndex = myDragController.getDraggedRowIndex();
			int targetRowIndex = getTargetRowIndex(context);
			// Both indexes are checked against the current row count before anything changes.
			if(!isValidIndex(rowIndex) || !isValidIndex(targetRowIndex))
			{
				return;
			}
			TableRowBeforeMoveEvent beforeEvent = new TableRowBeforeMoveEvent(table, rowIndex, targetRowIndex);
			// Any handler can cancel the move. Once one does, the rest are not called, no row
			// moves and no after event fires.
			for(TableRowMoveHandler handler : handlers)
			{
				handler.onBeforeRowMove(beforeEvent);
				if(beforeEvent.isCanceled())
				{
					return;
				}
			}
			moveRow(rowIndex,targetRowIndex);
			
			TableRowMoveEvent afterEvent = new TableRowMoveEvent(table, rowIndex, targetRowIndex);
			for(TableRowMoveHandler handler : handlers)
			{
				handler.onRowMove(afterEvent);
			}
			
			
			// The base drop handling runs only when the row was actually moved.
			super.onDrop(context);
		}
	}

	protected void moveRow(int startIndex, int endIndex)
	{
		moveRowContent(startIndex, endIndex);
	}
	
	public void addTableRowMoveHandler(TableRowMoveHandler handler)
	{
		if(handler != null)
		{
			// Null handlers and handlers already registered are ignored, so each handler is
			// notified once per event.
			if(!handlers.contains(handler))
			{
				handlers.add(handler);
			}
		}
	}
	
	public void removeTableRowMoveHandler(TableRowMoveHandler handler)
	{
		handlers.remove(handler);
	}
	
	protected IndexedTablePanel getTable() {
		return tableWrapper;
	}

	/**
	 * findIntersect gives the slot the row is dropped into; below the dragged row the slot is one
	 * past the row's final index, since the dragged row leaves its place. Slot 3 gives row 2 when
	 * moving down, row 3 when moving up.
	 */
	protected int getTargetRowIndex(DragContext context) {
		CoordinateLocation location = new CoordinateLocation(context.mouseX, context.mouseY);
		LocationWidgetComparator comparator = LocationWidgetComparator.BOTTOM_HALF_COMPARATOR;
		int index = DOMUtil.findIntersect(tableWrapper, location, comparator);
		int rowIndex = ((TableRowDragController) context.dragController).getDraggedRowIndex();
		return index > rowIndex ? index - 1 : index;
	}
	
	private boolean isValidIndex(int index)
	{
		return (index >= 0 && index < getDropTarget().getRowCount());
	}

	protected void moveRowContent(int startIndex, int dropIndex) {
		FlexTable flexTable = getDropTarget();

		if (dropIndex == startIndex) {
			return;
		}

		// Moving down, the new row goes one past the target so the moved row ends up after it.
		// Moving row 1 to 3 inserts at 4, and removing row 1 then leaves the moved row at 3.
		if (dropIndex > startIndex) {
			dropIndex++;
		}

		flexTable.insertRow(dropIndex);

		// Moving up, the insert pushes the source row down by one. Moving row 3 to 1 inserts at 1,
		// copies from row 4 and then removes row 4.
		if (dropIndex < startIndex) {
			startIndex++;
		}

		for (int i = 0; i < flexTable.getCellCount(startIndex); i++) {
			Widget w = flexTable.getWidget(startIndex, i);
			if(w != null)
			{
				flexTable.setWidget(dropIndex, i, w);
			}
			else
			{
				// A cell without a widget is rebuilt from its HTML so that its content survives
				// the removal of the source row.
				HTML html = new HTML(flexTable.getHTML(startIndex, i));
				flexTable.setWidget(dropIndex, i, html);
			}
			
			String style = flexTable.getCellFormatter().getStyleName(startIndex, i);
			flexTable.getCellFormatter().setStyleName(dropIndex, i, style);
			
			int colSpan = flexTable.getFlexCellFormatter().getColSpan(startIndex, i);
			flexTable.getFlexCellFormatter().setColSpan(dropIndex, i, colSpan);
		}

		
		String rowStyle = flexTable.getRowFormatter().getStyleName(startIndex);
		flexTable.getRowFormatter().setStyleName(dropIndex, rowStyle);
		
		// The source row is removed last, after all of its cells and styles have been copied.
		flexTable.removeRow(startIndex);
	}

	/**
	 * Only getWidget and getWidgetCount are supported, which is all findIntersect uses here. Each
	 * row is represented by its column 0 widget.
	 */
	private static final class IndexedTablePanel implements IndexedPanel {
		private final FlexTable table;

		public IndexedTablePanel(FlexTable table) {
			this.table = table;
		}

		public Widget getWidget(int index) {
			return table.getWidget(index, 0);
		}

		public int getWidgetCount() {
			return table.getRowCount();
		}

		public int getWidgetIndex(Widget child) {
			throw new UnsupportedOperationException();
		}

		public boolean remove(int index) {
			throw new UnsupportedOperationException();
		}
	}
}
