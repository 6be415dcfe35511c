package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIIntegerOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Options are never null; a null list is replaced by an empty one. Together with anyValueAllowed,
 * they select a text, list or combo widget.
 */
public class IntegerWidgetConfiguration extends WidgetConfiguration {
	private List<UIIntegerOption> options = new ArrayList<>();

	public IntegerWidgetConfiguration() {
	}

	public IntegerWidgetConfiguration(UIIntegerFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
	}

	public List<UIIntegerOption> getOptions() {
		return options;
	}

	public void setOptions(List<UIIntegerOption> options) {
		this.options = (options != null) ? options : new ArrayList<>();
	}

}
