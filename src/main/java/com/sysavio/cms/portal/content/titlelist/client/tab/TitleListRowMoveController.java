package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveController;

/**
 * Moves the entries of a title list's items table. Row 0 is the header; entry k has its data row
 * at 2k+1 and its metadata row at 2k+2, and the two always move together: a drop on a metadata row
 * counts as a drop on the data row below it (the last entry's, past the end).
 */
public class TitleListRowMoveController extends TableRowMoveController {

	public TitleListRowMoveController(FlexTable table) {
		super(table);
	}

	@Override
	protected void moveRow(int startIndex, int dropIndex) {
		int rowCount = getDropTarget().getRowCount();
		if (dropIndex % 2 == 0) {
			dropIndex++;
		}
		if (dropIndex >= rowCount) {
			dropIndex = rowCount - 2;
		}
		int oldEntry = (startIndex - 1) / 2;
		int newEntry = (dropIndex - 1) / 2;
		if (oldEntry == newEntry || oldEntry < 0 || newEntry < 0) {
			return;
		}
		int from = 2 * oldEntry + 1;
		int to = 2 * newEntry + 1;
		// the base class moves one row so that it ends at the target index
		if (newEntry > oldEntry) {
			super.moveRow(from + 1, to + 1);
			super.moveRow(from, to);
		} else {
			super.moveRow(from, to);
			super.moveRow(from + 1, to + 1);
		}
	}
}
