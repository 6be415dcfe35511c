/*
 * Enumerates the property names used in asset search parameters; toString returns the stored name,
 * such as "parentAsset.type", rather than the constant name.
 */
package com.sysavio.metadatamanager.search;

public enum AssetSearchKey {
	
	ASSET_ROOT("root"), ASSET_STATE("state"), 
	FIELDS("fields"), ALL_DESCENDANT_FIELDS("allDescendantAssetFields"), TTV_XPATH("ttvXPath"),
	PARENT_ASSET("parentAsset"), ASSET_ID("id"), ASSET_TYPE("type"), PARENT_ASSET_TYPE("parentAsset.type"),
	FIELD_VALUE("value"); 
	
	private String key;
	
	AssetSearchKey(String key) {
		this.key = key;
	}
	
	@Override
	public String toString() {
		return key;
	}

}
