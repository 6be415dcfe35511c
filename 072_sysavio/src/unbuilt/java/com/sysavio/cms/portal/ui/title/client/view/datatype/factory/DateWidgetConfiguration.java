/*
 * Holds a date widget's settings: whether free values are allowed, the suggested date options and
 * the display pattern. These come from a date field definition or are set one by one.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIDateOption;

import java.util.ArrayList;
import java.util.List;

public class DateWidgetConfiguration extends WidgetConfiguration {
	private List<UIDateOption> options = new ArrayList<>();
	private String dateFormat;

	public DateWidgetConfiguration() {
	}

	public DateWidgetConfiguration(UIDateFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
		// The pattern may be null, and the default factory then substitutes its localized date
		// pattern.
		setDateFormat(fieldDefinition.getDisplayFormat());
	}

	public List<UIDateOption> getOptions() {
		return options;
	}

	public void setOptions(List<UIDateOption> options) {
		// A null list becomes an empty one, so the getter returns a list once this setter has run.
		this.options = (options != null) ? options : new ArrayList<>();
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

}
