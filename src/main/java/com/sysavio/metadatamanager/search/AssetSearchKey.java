/*
 * Maps each asset search key to the string used when building queries. toString returns that
 * string rather than the constant name, so code such as SearchFieldBuilder can pass it straight to
 * column-name lookups.
 */
package com.sysavio.metadatamanager.search;

/**
 * List of keys used in asset searches.
 */
public enum AssetSearchKey {
	ASSET_ROOT("root"),
	
	ASSET_STATE("state"),
	FIELDS("fields"),
	ALL_DESCENDANT_FIELDS("allDescendantAssetFields"),
	ALL_DESCENDANT_ASSETS("allDescendantAssets"),
	TTV_XPATH("ttvXPath"), 
	PARENT_ASSET("parentAsset"),
	ASSET_ID("id"),
	ASSET_TYPE("type"),
	PARENT_ASSET_TYPE("parentAsset.type"),
	FIELD_VALUE("value"),
	ROOT_TYPE("PACKAGE"),
	ORIGINAL_ASSET_ID("originalAssetID");
	
	private String key;
	
    private AssetSearchKey(String key) {
        this.key = key;
    }
    
	public String toString() {
		return key;
	}
}
