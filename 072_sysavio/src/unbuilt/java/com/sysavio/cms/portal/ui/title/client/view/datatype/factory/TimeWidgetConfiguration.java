/*
 * Holds a time widget's settings: whether free values are allowed, the suggested time options and
 * the display pattern. These come from a time field definition or are set one by one.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UITimeOption;

import java.util.ArrayList;
import java.util.List;

public class TimeWidgetConfiguration extends WidgetConfiguration {
	private List<UITimeOption> options = new ArrayList<>();
	private String timeFormat;

	public TimeWidgetConfiguration() {
	}

	public TimeWidgetConfiguration(UITimeFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
		// The pattern may be null, and the default factory then falls back to its localized time
		// pattern.
		setTimeFormat(fieldDefinition.getDisplayFormat());
	}

	public List<UITimeOption> getOptions() {
		return options;
	}

	public void setOptions(List<UITimeOption> options) {
		// A null list becomes an empty one, so the getter returns a list once this setter has run.
		this.options = (options != null) ? options : new ArrayList<>();
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

}
