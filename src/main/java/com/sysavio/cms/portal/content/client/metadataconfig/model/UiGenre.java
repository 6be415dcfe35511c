package com.sysavio.cms.portal.content.client.metadataconfig.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiGenre implements IsSerializable {

	private String description;
	private String genre;

	public UiGenre() {
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
