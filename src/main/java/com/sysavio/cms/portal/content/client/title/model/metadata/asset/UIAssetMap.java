/*
 * Keeps a group's child assets in one list in insertion order, skipping any asset already present
 * as judged by equals, and filters them by class and asset type. Every query method builds a fresh
 * list, so callers can change a result without touching the map.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The child assets of a group asset, kept in the order they were added.
 */
public class UIAssetMap implements IUIAssetMap, IsSerializable {
	private List<UIAsset> assets = new ArrayList<UIAsset>();

	@Override
	public List<UIAsset> getAll() {
		// A copy, so adding to or removing from the returned list leaves this map unchanged.
		return new ArrayList<UIAsset>(assets);
	}

	@Override
	public List<UIItemAsset> getItems(String assetType) {
		List<UIItemAsset> result = new ArrayList<UIItemAsset>();
		for (UIAsset asset : assets) {
			// A null asset type matches only assets whose type is also null.
			if (asset instanceof UIItemAsset && equal(assetType, asset.getAssetType())) {
				result.add((UIItemAsset) asset);
			}
		}
		return result;
	}

	@Override
	public List<UIGroupAsset> getGroups(String assetType) {
		List<UIGroupAsset> result = new ArrayList<UIGroupAsset>();
		for (UIAsset asset : assets) {
			if (asset instanceof UIGroupAsset && equal(assetType, asset.getAssetType())) {
				result.add((UIGroupAsset) asset);
			}
		}
		return result;
	}

	@Override
	public void addAsset(UIAsset asset) {
		// The contains check scans the list, so each add costs time in proportion to the number of
		// children.
		if (!assets.contains(asset)) {
			assets.add(asset);
		}
	}

	@Override
	public boolean removeAsset(UIAsset asset) {
		// Removes the first equal entry and returns false when none is present.
		return assets.remove(asset);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
