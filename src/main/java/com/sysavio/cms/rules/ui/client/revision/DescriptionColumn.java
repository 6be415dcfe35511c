/*
 * Table column that shows each revision record's description as a word-wrapping label in half of
 * the table width, with the same localized text passed for both ColumnBase constructor arguments.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

public class DescriptionColumn extends ColumnBase<String, UIRuleSetRevisionRecord> {
	
    private static I18nRulesConstants myConstants = new I18nRulesConstants();

	public DescriptionColumn() {
		super(myConstants.descriptionColumn(), myConstants.descriptionColumn());
	}

	@Override
	public View<String> getView(UIRuleSetRevisionRecord record) {
		String description = record.getDescription();
		// A null description becomes an empty string, so the label is built from text and the cell
		// is blank rather than holding null.
		if (record.getDescription() == null) {
			description = "";
		}
		LabelStringView view = new LabelStringView(description);
		LabelWidget widget = view.getWidget();
		widget.setWordWrap(true);
		
		
		return view;
	}

	public String getColumnWidth() {
		return "50%";
	}
	
}
