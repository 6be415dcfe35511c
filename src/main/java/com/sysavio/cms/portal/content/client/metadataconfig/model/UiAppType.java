package com.sysavio.cms.portal.content.client.metadataconfig.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiAppType implements IsSerializable {

	private String appType;
	private String notes;

	public UiAppType() {
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
