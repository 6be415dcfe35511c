package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowDragController;

/**
 * Drags the entries of a title list's items table by their handles; the proxy shows the entry's
 * data row. TitleListRowMoveController moves the entry with its metadata row on the drop.
 */
public class TitleListTableRowDragController extends TableRowDragController {

	public TitleListTableRowDragController(AbsolutePanel boundaryPanel, FlexTable table) {
		super(boundaryPanel, table);
	}
}
