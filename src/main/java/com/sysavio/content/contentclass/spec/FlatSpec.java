package com.sysavio.content.contentclass.spec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A specification laid out flat: every title of its title tree under its path (the names from
 * the root title joined by "/", e.g. "Movie/Preview").
 */
public class FlatSpec {

	private final Map<String, FlatAsset> assets = new LinkedHashMap<String, FlatAsset>();

	void addAsset(String path, FlatAsset asset) {
		assets.put(path, asset);
	}

	/**
	 * @return the title of the given path, or null
	 */
	public FlatAsset findAssetByPath(String path) {
		return assets.get(path);
	}
}
