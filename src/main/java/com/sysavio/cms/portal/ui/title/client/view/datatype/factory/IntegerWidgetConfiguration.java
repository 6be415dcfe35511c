/*
 * Holds an integer widget's settings: the any-value flag from the field definition and the
 * suggested options, stored in this class's own list.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

public class IntegerWidgetConfiguration extends WidgetConfiguration {
	private List<UIValueOption> options = new ArrayList<>();

	public IntegerWidgetConfiguration() {
	}

	public IntegerWidgetConfiguration(UIIntegerFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
	}

	/**
	 * Overrides the base getter, so the inherited hasOptions checks this list when the factory
	 * picks text, list or combo box.
	 */
	public List<UIValueOption> getOptions() {
		return options;
	}

	public void setOptions(List<UIValueOption> options) {
		this.options = (options != null) ? options : new ArrayList<>();
	}

}
