/*
 * Groups, for one local title and its master title, a list of tracking site entries and a single
 * distribution site entry, for transfer over GWT RPC. The tracking list starts empty, but its
 * setter accepts null, and the getter returns the live list.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UILocalTitleSites implements IsSerializable {

	/**
	 * Starts as an empty list, so it is never null unless the setter is given null.
	 */
	private List<UITrackingSiteItem> trackingSiteItems = new ArrayList<UITrackingSiteItem>();
	private Long localTitleId;
	private Long masterTitleId;
	private UIDistributionSiteItem distributionSiteItem;

	/**
	 * A no-argument constructor that GWT RPC needs for deserialization.
	 */
	public UILocalTitleSites() {
	}

	public UIDistributionSiteItem getDistributionSiteItem() {
		return distributionSiteItem;
	}

	public void setDistributionSiteItem(UIDistributionSiteItem distributionSiteItem) {
		this.distributionSiteItem = distributionSiteItem;
	}

	public Long getLocalTitleId() {
		return localTitleId;
	}

	public void setLocalTitleId(Long localTitleId) {
		this.localTitleId = localTitleId;
	}

	public Long getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(Long masterTitleId) {
		this.masterTitleId = masterTitleId;
	}

	public List<UITrackingSiteItem> getTrackingSiteItems() {
		return trackingSiteItems;
	}

	public void setTrackingSiteItems(List<UITrackingSiteItem> trackingSiteItems) {
		// Stores the caller's list itself, so later changes to that list show through here.
		this.trackingSiteItems = trackingSiteItems;
	}
}
