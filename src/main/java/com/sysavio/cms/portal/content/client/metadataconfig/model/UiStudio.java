/*
 * Holds one studio entry for the RPC services: a display name, an organization code and name, and
 * a description. Each is a plain string with no checks and is null until set; the no-argument
 * constructor leaves every field empty.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiStudio implements IsSerializable {

	private String description;
	private String displayName;
	private String organizationCode;
	private String organizationName;

	public UiStudio() {
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
