/*
 * Table column that shows each revision record's creation date as a word-wrapping label. It takes
 * a fixed 20% of the table width, and the same localized text is passed as both constructor
 * arguments of ColumnBase.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

public class CreateDateColumn extends ColumnBase<String, UIRuleSetRevisionRecord> {
	
    private static I18nRulesConstants myConstants = new I18nRulesConstants();
    
	public CreateDateColumn() {
        super(myConstants.dateColumn(),myConstants.dateColumn());
	}
	

	@Override
	public View<String> getView(UIRuleSetRevisionRecord record) {
		// The date is shown as the string the record holds, with no formatting here; word wrap
		// lets a long value fit the narrow column.
		LabelStringView view = new LabelStringView(record.getCreateDate());
		LabelWidget widget = view.getWidget();
		widget.setWordWrap(true);
		return view;
	}
	
	public String getColumnWidth() {
		return "20%";
	}
}
