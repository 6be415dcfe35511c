package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The assets of a content class (or of its partner overrides), keyed by asset path, and for a
 * title group the content classes its titles may reference.
 */
public class ContentClassMetadata implements Serializable {

	private static final long serialVersionUID = -4360468186387019624L;

	private Map<String, ContentClassAsset> assets = new LinkedHashMap<String, ContentClassAsset>();
	private ReferenceTitle referenceTitle;

	public ContentClassAsset getAsset(String path) {
		return assets.get(path);
	}

	/**
	 * Adds the asset, replacing any asset of the same path.
	 */
	public void addAsset(ContentClassAsset asset) {
		if (asset == null) return;
		assets.put(asset.getPath(), asset);
	}

	/**
	 * @return the assets, or null when there are none
	 */
	public Collection<ContentClassAsset> getAssetList() {
		if (assets.isEmpty()) return null;
		return assets.values();
	}

	public ReferenceTitle getReferenceTitle() {
		return referenceTitle;
	}

	public void setReferenceTitle(ReferenceTitle referenceTitle) {
		this.referenceTitle = referenceTitle;
	}
}
