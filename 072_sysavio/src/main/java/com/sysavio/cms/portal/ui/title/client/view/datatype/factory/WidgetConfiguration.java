package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * anyValueAllowed defaults to true, so the no-argument constructor permits free entry.
 */
public abstract class WidgetConfiguration {
	private boolean anyValueAllowed = true;

	public WidgetConfiguration() {
	}

	public WidgetConfiguration(boolean anyValueAllowed) {
		setAnyValueAllowed(anyValueAllowed);
	}

	public abstract List<? extends UIValueOption> getOptions();

	/**
	 * A null list and an empty list both count as having no options.
	 */
	public boolean hasOptions() {
		List<? extends UIValueOption> options = getOptions();
		return (options != null) && (options.size() > 0);
	}

	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public void setAnyValueAllowed(boolean anyValueAllowed) {
		this.anyValueAllowed = anyValueAllowed;
	}
}
