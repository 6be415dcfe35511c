/*
 * Holds the property and value names that search parameters are built from, returned by toString;
 * ROOT_TYPE names an asset type value rather than a property.
 */
package com.sysavio.metadatamanager.search;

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
	ROOT_TYPE("PACKAGE")
	; 
	
	private String key;
	
	AssetSearchKey(String key) {
		this.key = key;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return key;
	}
}
