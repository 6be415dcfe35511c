/*
 * GWT RPC result holder with a list of target title ids and a map from each failed id to a String.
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
public class TargetSitesResponse implements IsSerializable {

	/**
	 * Both collections start empty, so the getters return null only after a setter has passed
	 * null.
	 */
	private List<Long> targetTitleIds = new ArrayList<Long>();
	private Map<Long,String> failedIds = new HashMap<Long,String>();

	/**
	 * GWT RPC needs this no-argument constructor to rebuild the object on the receiving side.
	 */
	public TargetSitesResponse() {
	}

	/**
	 * Returns the live list, so callers may fill it in place.
	 */
	public List<Long> getTargetTitleIds() {
		return targetTitleIds;
	}

	public void setTargetTitleIds(List<Long> targetTitleIds) {
		this.targetTitleIds = targetTitleIds;
	}

	public Map<Long,String> getFailedIds() {
		return failedIds;
	}

	public void setFailedIds(Map<Long,String> failedIds) {
		this.failedIds = failedIds;
	}
}
