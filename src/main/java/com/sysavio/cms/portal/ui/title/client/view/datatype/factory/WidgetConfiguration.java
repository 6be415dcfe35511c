/*
 * Base settings shared by the typed widget configurations: whether values outside the options may
 * be entered, an options list, a read-only flag and a set of excluded option names. The default
 * factory reads hasOptions and isAnyValueAllowed to choose between text, list and combo widgets.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WidgetConfiguration {
	/**
	 * True unless set otherwise, so a configuration built with the no-argument constructor accepts
	 * any value.
	 */
	private boolean anyValueAllowed = true;

	private List<UIValueOption> options = new ArrayList<>();

	/**
	 * Defaults to false and changes only through its setter.
	 */
	private boolean readOnly;

	/** Names of options that the widget leaves out; null leaves out none. */
	private Set<String> excludedOptionKeys;

	public WidgetConfiguration() {
	}

	public WidgetConfiguration(boolean anyValueAllowed) {
		setAnyValueAllowed(anyValueAllowed);
	}

	/**
	 * Takes whether any value is allowed from the field definition.
	 */
	public WidgetConfiguration(UISimpleFieldDefinition fieldDefinition) {
		this(fieldDefinition.isAnyValueAllowed());
	}

	public List<UIValueOption> getOptions() {
		return options;
	}

	/**
	 * A null list is replaced by an empty one.
	 */
	public void setOptions(List<UIValueOption> options) {
		this.options = (options != null) ? options : new ArrayList<>();
	}

	public boolean hasOptions() {
		// Calls getOptions rather than reading the field, so a subclass that overrides the getter
		// is checked against its own list. A null or empty list gives false.
		List<? extends UIValueOption> options = getOptions();
		return (options != null) && (options.size() > 0);
	}

	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public void setAnyValueAllowed(boolean anyValueAllowed) {
		this.anyValueAllowed = anyValueAllowed;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Set<String> getExcludedOptionKeys() {
		return excludedOptionKeys;
	}

	public void setExcludedOptionKeys(Set<String> excludedOptionKeys) {
		this.excludedOptionKeys = excludedOptionKeys;
	}
}
