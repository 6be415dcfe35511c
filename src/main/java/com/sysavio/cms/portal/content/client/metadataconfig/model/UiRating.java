/*
 * Holds one rating entry for the RPC services: the rating itself, the rating system it belongs to,
 * and a description. Each is a plain string with no checks and is null until set.
 */
package com.sysavio.cms.portal.content.client.metadataconfig.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiRating implements IsSerializable {

	private String description;
	private String rating;
	private String ratingSystem;

	public UiRating() {
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRatingSystem() {
		return ratingSystem;
	}

	public void setRatingSystem(String ratingSystem) {
		this.ratingSystem = ratingSystem;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
