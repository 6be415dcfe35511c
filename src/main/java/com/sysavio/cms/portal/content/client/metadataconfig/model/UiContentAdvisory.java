package com.sysavio.cms.portal.content.client.metadataconfig.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiContentAdvisory implements IsSerializable {

	private String contentAdvisory;
	private String description;

	public UiContentAdvisory() {
	}

	public String getContentAdvisory() {
		return contentAdvisory;
	}

	public void setContentAdvisory(String contentAdvisory) {
		this.contentAdvisory = contentAdvisory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
