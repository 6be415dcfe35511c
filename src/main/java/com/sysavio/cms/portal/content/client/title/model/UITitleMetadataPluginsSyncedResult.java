/*
 * Holds two results as plain fields: a flag saying whether a resync is required, and a single
 * string of title ids.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UITitleMetadataPluginsSyncedResult implements IsSerializable {

	/**
	 * A single String, not a list, and null until set.
	 */
	private String titleIdsWithDuplicateIdentifiers;
	/**
	 * Defaults to false, so a fresh result reports no resync.
	 */
	private boolean resyncRequired;

	public UITitleMetadataPluginsSyncedResult() {
	}

	public boolean isResyncRequired() {
		return resyncRequired;
	}

	public void setResyncRequired(boolean resyncRequired) {
		this.resyncRequired = resyncRequired;
	}

	public String getTitleIdsWithDuplicateIdentifiers() {
		return titleIdsWithDuplicateIdentifiers;
	}

	public void setTitleIdsWithDuplicateIdentifiers(String titleIdsWithDuplicateIdentifiers) {
		this.titleIdsWithDuplicateIdentifiers = titleIdsWithDuplicateIdentifiers;
	}
}
