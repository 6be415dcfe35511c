/*
 * Keys used to build asset searches. toString returns the key string rather than the constant
 * name; for example, ALL_DESCENDANT_FIELDS gives "allDescendantAssetFields".
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

public enum AssetSearchKey {
	
	ASSET_ROOT ("root"),
	ASSET_STATE ("state"),
	FIELDS ("fields"),
	ALL_DESCENDANT_FIELDS ("allDescendantAssetFields"),
	TTV_XPATH ("ttvXPath"),
	PARENT_ASSET ("parentAsset"),
	ASSET_ID ("id"),
	ASSET_TYPE ("type"),
	FIELD_VALUE("value");
	
	private String key;
	
	private AssetSearchKey(String key)
	{
		this.key = key;
	}
	
	public String toString()
	{
		return key; 
	}
}
