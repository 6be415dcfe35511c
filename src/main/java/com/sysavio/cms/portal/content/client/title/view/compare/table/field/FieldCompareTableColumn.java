package com.sysavio.cms.portal.content.client.title.view.compare.table.field;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareTableColumn;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;

/**
 * Column in compare field table.
 */
class FieldCompareTableColumn  
extends TitleCompareTableColumn<FieldCompareRecord>
implements Column<FieldCompareRecord, FieldCompareRecord> {

	/** Column names. */
	static final String FIELD_NAME_COLUMN_NAME 		= "FieldName"; //$NON-NLS-1$
	/**
	 * getWidget matches column names against these constants, so a column with any other name
	 * shows an empty label.
	 */
	static final String FIELD1_VALUE_COLUMN_NAME 	= "Field1Value"; //$NON-NLS-1$
	static final String FIELD2_VALUE_COLUMN_NAME 	= "Field2Value"; //$NON-NLS-1$
	

	/**
	 * Column in compare field table.
	 * 
	 * @param name			Column name.
	 * @param displayName	Column display name.
	 */
	public FieldCompareTableColumn(String name, String displayName) {
		super(name, displayName);
	}

	
	/**
	 * Create a new widget to display the property.
	 * 
	 * @param record The record that contains the key and value for the property.
	 * @return Widget to display the property.
	 */
	protected Widget getWidget(FieldCompareRecord record) {
		LabelWidget label = new LabelWidget();
		// The name column shows the field's display name as text and the joined qualified display
		// name as the label title.
		if (getName().equals(FIELD_NAME_COLUMN_NAME)) {
			label.setText(record.getDisplayName());
			label.setTitle(record.getQualifiedDisplayName());
		} else if (getName().equals(FIELD1_VALUE_COLUMN_NAME)) {
			label.setText(record.getField1Value());
		} else if (getName().equals(FIELD2_VALUE_COLUMN_NAME)) {
			label.setText(record.getField2Value());
		}
		return label;
	}
}
