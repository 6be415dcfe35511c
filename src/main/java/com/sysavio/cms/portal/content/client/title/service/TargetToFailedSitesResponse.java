/*
 * GWT RPC result holder with two lists of title ids, targeted and untargeted, plus a map from each
 * failed id to a String.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class TargetToFailedSitesResponse implements IsSerializable {

	/**
	 * All three collections start empty rather than null; a setter replaces a collection by
	 * reference, null included.
	 */
	private List<Long> targetedTitleIds = new ArrayList<Long>();
	private List<Long> untargetedTitleIds = new ArrayList<Long>();
	private Map<Long,String> failedIds = new HashMap<Long,String>();

	/**
	 * GWT RPC needs this no-argument constructor to deserialize the object.
	 */
	public TargetToFailedSitesResponse() {
	}

	/**
	 * The getters hand out the live collections, so changes made through them show up in this
	 * response.
	 */
	public List<Long> getTargetedTitleIds() {
		return targetedTitleIds;
	}

	public void setTargetedTitleIds(List<Long> targetedTitleIds) {
		this.targetedTitleIds = targetedTitleIds;
	}

	public Map<Long,String> getFailedIds() {
		return failedIds;
	}

	public void setFailedIds(Map<Long,String> failedIds) {
		this.failedIds = failedIds;
	}

	public List<Long> getUntargetedTitleIds() {
		return untargetedTitleIds;
	}

	public void setUntargetedTitleIds(List<Long> untargetedTitleIds) {
		this.untargetedTitleIds = untargetedTitleIds;
	}
}
