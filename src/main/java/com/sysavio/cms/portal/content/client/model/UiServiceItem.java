/*
 * Describes one service by its name, description and class name, all held as plain strings.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiServiceItem implements IsSerializable {

	private String className;
	private String description;
	private String name;

	public UiServiceItem() {
	}

	/**
	 * The arguments come in the order name, description, className, which differs from the field
	 * declaration order. Keep that order when building instances positionally.
	 */
	public UiServiceItem(String name, String description, String className) {
		this.name = name;
		this.description = description;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
