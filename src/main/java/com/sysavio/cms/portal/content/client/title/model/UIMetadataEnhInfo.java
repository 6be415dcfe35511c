/*
 * Holds three values the console passes around: a request key string, a collection of sub-profile
 * ids and a nullable flag. It has no logic beyond getters and setters.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIMetadataEnhInfo implements IsSerializable {

	/**
	 * A Boolean rather than a boolean, so it stays null until set, and unboxing it from the getter
	 * must allow for that.
	 */
	private Boolean isMultipleMatches;
	/**
	 * Starts as an empty ArrayList. The setter stores the collection it is given, which may be
	 * null.
	 */
	private Collection<Long> subProfileIds = new ArrayList<Long>();
	private String requestKey;

	public UIMetadataEnhInfo() {
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public Collection<Long> getSubProfileIds() {
		return subProfileIds;
	}

	public void setSubProfileIds(Collection<Long> subProfileIds) {
		this.subProfileIds = subProfileIds;
	}

	public Boolean getIsMultipleMatches() {
		return isMultipleMatches;
	}

	public void setIsMultipleMatches(Boolean isMultipleMatches) {
		this.isMultipleMatches = isMultipleMatches;
	}
}
