package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * IsSerializable lets the constant travel over GWT RPC. A mode also carries the component that
 * last set it through component(), which the field providers read.
 */
public enum UiCriteriaMode implements IsSerializable {
	EPISODE, 
	SERIES,
	SITE;

	private Component component;

	/**
	 * Sets the component that uses this mode and returns the mode.
	 */
	public UiCriteriaMode component(Component component) {
		this.component = component;
		return this;
	}

	public Component getComponent() {
		return component;
	}
}
