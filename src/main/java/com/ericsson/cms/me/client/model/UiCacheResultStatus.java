/*
 * Lists the three statuses a cache result can have, each carrying a display text.
 */
package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represent the status of {@link UiCacheResult}
 * 
 */
public enum UiCacheResultStatus implements IsSerializable {
	AVAILABLE("AVAILABLE"),
	IGNORED("IGNORED"),
	SELECTED("SELECTED");
	
	private String text;
	
	private UiCacheResultStatus(String text){
		this.text=text;
	}
	/**
	 * Returns the stored text, which for all three constants equals the constant's own name.
	 */
	@Override
	public String toString() {
		return this.text;
	}
}
