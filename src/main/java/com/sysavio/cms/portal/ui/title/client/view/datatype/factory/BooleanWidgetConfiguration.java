/*
 * Holds a boolean widget's settings: whether free values are allowed, taken from the field
 * definition, and its suggested options, kept here in place of the base class list.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

public class BooleanWidgetConfiguration extends WidgetConfiguration {
	private List<UIValueOption> options = new ArrayList<>();

	public BooleanWidgetConfiguration() {
	}

	public BooleanWidgetConfiguration(UIBooleanFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
	}

	/**
	 * Overrides the base getter, so the inherited hasOptions checks this list and not the base
	 * one.
	 */
	public List<UIValueOption> getOptions() {
		return options;
	}

	public void setOptions(List<UIValueOption> options) {
		this.options = (options != null) ? options : new ArrayList<>();
	}

}
