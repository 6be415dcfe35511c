/*
 * Holds a string widget's settings: whether free values are allowed, the suggested options,
 * whether the text is long form, and whether it is a position field. The default factory checks
 * long form before looking at options.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

public class StringWidgetConfiguration extends WidgetConfiguration {
	private List<UIValueOption> options = new ArrayList<>();
	/**
	 * Both flags default to false, so the no-argument constructor yields a short, non-position
	 * field.
	 */
	private boolean longForm = false;
	private boolean positionField = false;

	public StringWidgetConfiguration() {
	}

	public StringWidgetConfiguration(UIStringFieldDefinition fieldDefinition) {
		super(fieldDefinition.isAnyValueAllowed());

		setOptions(fieldDefinition.getSuggestedValues());
		setLongForm(fieldDefinition.isLongForm());
		// Set only here, since there is no setter, so a configuration built without a field
		// definition always reports false.
		positionField = fieldDefinition.isPositionField();
	}

	public List<UIValueOption> getOptions() {
		return options;
	}

	public void setOptions(List<UIValueOption> options) {
		this.options = (options != null) ? options : new ArrayList<>();
	}

	public boolean isLongForm() {
		return longForm;
	}

	public void setLongForm(boolean longForm) {
		this.longForm = longForm;
	}

	/**
	 * Whether the value is a position, edited with the position widget.
	 */
	public boolean isPositionField() {
		return positionField;
	}
	
}
