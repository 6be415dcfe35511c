package com.sysavio.cms.portal.content.client.title.view.activity;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * Text column of the activity tables: shows the text that the subclass takes from the record.
 */
abstract class ActivityItemColumn extends ColumnBase<String, ActivityItemRecord> {

	public ActivityItemColumn(String id, String label) {
		super(id, label);
	}

	@Override
	public View<String> getView(ActivityItemRecord record) {
		return new LabelStringView(getColumnText(record));
	}

	protected abstract String getColumnText(ActivityItemRecord record);
}
