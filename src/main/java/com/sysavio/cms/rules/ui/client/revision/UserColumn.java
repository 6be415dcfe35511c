/*
 * Defines the revision-table column that shows each record's username, using the localized
 * user-column text for both constructor arguments. It reports a fixed ten percent width.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

public class UserColumn extends ColumnBase<String, UIRuleSetRevisionRecord> {

	private static I18nRulesConstants myConstants = new I18nRulesConstants();
	
	public UserColumn() {
		super(myConstants.userColumn(), myConstants.userColumn());
	}

	@Override
	public View<String> getView(final UIRuleSetRevisionRecord record) {
		LabelStringView view= new LabelStringView(record.getUsername());
		LabelWidget widget = view.getWidget();
		// Word wrap is enabled so long usernames break across lines within the column.
		widget.setWordWrap(true);
		return view;
	}

	public String getColumnWidth() {
		return "10%";
	}
}
