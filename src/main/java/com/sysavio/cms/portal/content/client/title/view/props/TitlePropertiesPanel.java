/*
 * Renders a list of key/value pairs as a two-column table with a style on each cell, rebuilt on
 * every refresh.
 */
package com.sysavio.cms.portal.content.client.title.view.props;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;

import java.util.List;

/**
 * The properties of a title, one name and value per row, in the order the server sends them.
 */
public class TitlePropertiesPanel extends Composite {

	private static final String STYLE_NAME = "content-TitlePropertiesPanel";
	private static final String STYLE_NAME_CELL = "content-TitlePropertiesPanel-name";
	private static final String STYLE_VALUE_CELL = "content-TitlePropertiesPanel-value";

	private final FlexTable table = new FlexTable();

	public TitlePropertiesPanel() {
		table.setStyleName(STYLE_NAME);
		initWidget(table);
	}

	public void refresh(List<KeyValuePair> properties) {
		// All earlier rows are cleared first, so a shorter list leaves no stale rows behind; an
		// empty list leaves an empty table.
		table.removeAllRows();
		int row = 0;
		for (KeyValuePair property : properties) {
			table.setText(row, 0, property.getKey());
			table.setText(row, 1, property.getValue());
			// For example, the third pair lands in row 2, with the name style on column 0 and the
			// value style on column 1.
			table.getCellFormatter().setStyleName(row, 0, STYLE_NAME_CELL);
			table.getCellFormatter().setStyleName(row, 1, STYLE_VALUE_CELL);
			row++;
		}
	}
}
