/*
 * Holds a title's distribution site entries, active and inactive site names, a local-title part,
 * and tracking site entries grouped by distribution site name. getTrackingSiteItems flattens that
 * map into a new list, either for one name or for all names; the count and paging methods both
 * build on that list. createCopy gives the copy collections of its own but shares the items, the
 * lists inside the map and the local part.
 */
package com.sysavio.cms.portal.content.client.title.model.sites;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UITitleSites implements IsSerializable {

	private List<UIActiveDistributionSiteItem> activeDistributionSiteItems = new ArrayList<UIActiveDistributionSiteItem>();
	private List<UIDistributionSiteItem> distributionSiteItems = new ArrayList<UIDistributionSiteItem>();
	private Long titleId;
	/**
	 * Key is the distribution site name that the paging and count methods take; each value is that
	 * site's list of tracking items.
	 */
	private Map<String, List<UITrackingSiteItem>> trackingSiteLookUp = new HashMap<String, List<UITrackingSiteItem>>();
	private Set<String> activeSiteNames = new HashSet<String>();
	private Set<String> inactiveSiteNames = new HashSet<String>();
	private UILocalTitleSites local;

	public UITitleSites() {
	}

	/**
	 * Number of tracking sites of the given distribution site; all tracking sites when the name is
	 * null or names no distribution site of this title.
	 */
	public int getTotalTrackingSites(String distributionSite) {
		// Builds the whole merged list only to take its size.
		return getTrackingSiteItems(distributionSite).size();
	}

	/**
	 * One page of the tracking sites of the given distribution site (all when the name is null or
	 * unknown), from the zero-based start index, at most length items.
	 */
	public List<UITrackingSiteItem> getPagedTrackingSiteItems(String distributionSite, int start, int length) {
		List<UITrackingSiteItem> items = getTrackingSiteItems(distributionSite);
		// Clamps start into the range 0 to size. For example, size 10 and start -3 give 0, while
		// start 12 gives 10, which yields an empty page.
		int from = Math.max(0, Math.min(start, items.size()));
		// With 10 items, start 8 and length 5, to is min(10, 13) = 10, so the page holds 2 items;
		// a negative length gives an empty page.
		int to = Math.min(items.size(), from + Math.max(0, length));
		// subList is a view; copying it keeps the caller's page apart from the merged list.
		return new ArrayList<UITrackingSiteItem>(items.subList(from, to));
	}

	private List<UITrackingSiteItem> getTrackingSiteItems(String distributionSite) {
		List<UITrackingSiteItem> result = new ArrayList<UITrackingSiteItem>();
		// The setter can make the map null; in that case every query sees no tracking sites.
		if (trackingSiteLookUp == null) {
			return result;
		}
		// Names that are null or not in the map fall back to the union of all lists. Because the
		// map is a HashMap, the order of that union is not fixed, so pages can differ between
		// instances.
		if (distributionSite != null && trackingSiteLookUp.containsKey(distributionSite)) {
			result.addAll(trackingSiteLookUp.get(distributionSite));
		} else {
			for (List<UITrackingSiteItem> items : trackingSiteLookUp.values()) {
				result.addAll(items);
			}
		}
		return result;
	}

	public List<UIDistributionSiteItem> getDistributionSiteItems() {
		return distributionSiteItems;
	}

	public void setDistributionSiteItems(List<UIDistributionSiteItem> distributionSiteItems) {
		this.distributionSiteItems = distributionSiteItems;
	}

	public UILocalTitleSites getLocal() {
		return local;
	}

	public void setLocal(UILocalTitleSites local) {
		this.local = local;
	}

	public Set<String> getActiveSiteNames() {
		return activeSiteNames;
	}

	public void setActiveSiteNames(Set<String> activeSiteNames) {
		this.activeSiteNames = activeSiteNames;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public Map<String, List<UITrackingSiteItem>> getTrackingSiteLookUp() {
		return trackingSiteLookUp;
	}

	public void setTrackingSiteLookUp(Map<String, List<UITrackingSiteItem>> trackingSiteLookUp) {
		this.trackingSiteLookUp = trackingSiteLookUp;
	}

	public List<UIActiveDistributionSiteItem> getActiveDistributionSiteItems() {
		return activeDistributionSiteItems;
	}

	public void setActiveDistributionSiteItems(List<UIActiveDistributionSiteItem> activeDistributionSiteItems) {
		this.activeDistributionSiteItems = activeDistributionSiteItems;
	}

	public Set<String> getInactiveSiteNames() {
		return inactiveSiteNames;
	}

	public void setInactiveSiteNames(Set<String> inactiveSiteNames) {
		this.inactiveSiteNames = inactiveSiteNames;
	}

	/**
	 * A copy with collections of its own (the items themselves are shared).
	 */
	public UITitleSites createCopy() {
		UITitleSites copy = new UITitleSites();
		copy.titleId = titleId;
		// The local part is shared, not copied.
		copy.local = local;
		copy.activeDistributionSiteItems = activeDistributionSiteItems == null ? null
				: new ArrayList<UIActiveDistributionSiteItem>(activeDistributionSiteItems);
		copy.distributionSiteItems = distributionSiteItems == null ? null
				: new ArrayList<UIDistributionSiteItem>(distributionSiteItems);
		// A new map that holds the same list objects, so changing a list inside it affects both
		// the copy and the original.
		copy.trackingSiteLookUp = trackingSiteLookUp == null ? null
				: new HashMap<String, List<UITrackingSiteItem>>(trackingSiteLookUp);
		copy.activeSiteNames = activeSiteNames == null ? null : new HashSet<String>(activeSiteNames);
		copy.inactiveSiteNames = inactiveSiteNames == null ? null : new HashSet<String>(inactiveSiteNames);
		return copy;
	}
}
