/*
 * Sorts field comparison rows by the text that the sort column names. Both records go to the
 * superclass compareValues along with the texts, and keyCompare supplies an order by qualified
 * name.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.table.field;

import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareRecordComparator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

/**
 * Orders field differences by the sort column: the field name (display name), or the value of
 * either title; ties are broken by the field's qualified name.
 */
class FieldCompareRecordComparator extends TitleCompareRecordComparator<FieldCompareRecord> {

	public FieldCompareRecordComparator(Column<?, FieldCompareRecord> column, SortOrder sortOrder) {
		super(column, sortOrder);
	}

	@Override
	public int compare(FieldCompareRecord record1, FieldCompareRecord record2) {
		// A null column sorts by field name. So does any column name other than the two value
		// columns.
		String name = getColumn() != null ? getColumn().getName() : FieldCompareTableColumn.FIELD_NAME_COLUMN_NAME;
		if (FieldCompareTableColumn.FIELD1_VALUE_COLUMN_NAME.equals(name)) {
			return compareValues(record1.getField1Value(), record2.getField1Value(), record1, record2);
		}
		if (FieldCompareTableColumn.FIELD2_VALUE_COLUMN_NAME.equals(name)) {
			return compareValues(record1.getField2Value(), record2.getField2Value(), record1, record2);
		}
		// The default order uses the display name, not the qualified name.
		return compareValues(record1.getDisplayName(), record2.getDisplayName(), record1, record2);
	}

	@Override
	protected int keyCompare(FieldCompareRecord record1, FieldCompareRecord record2) {
		// Uses the two-argument compareValues, which compares qualified names with no further
		// tiebreak.
		return compareValues(record1.getQualifiedName(), record2.getQualifiedName());
	}
}
