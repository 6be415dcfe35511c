/*
 * Mutable holder for one metadata value attached to a list entry: a back-reference to its
 * AssetListAssetMap, a name, a data type and three value slots (text, integer, image bytes), with
 * plain getters and setters and no checks. Nothing here ties the data type to the filled slot or
 * clears the other slots, so callers must keep them consistent.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import com.sysavio.cms.contentmgmt.titlelist.model.AssetListElementDataType;

/**
 * A named metadata value of one entry (title asset) of a title list. The data type says which of
 * the value fields holds the value.
 */
public class AssetListElementMetadata {

	private long id;
	private AssetListAssetMap assetListAssetMap;
	private String name;
	private AssetListElementDataType dataType;
	private String stringValue;
	private Long integerValue;
	/**
	 * The getter and setter pass this array reference itself, so a change made through either side
	 * is shared.
	 */
	private byte[] imageValue;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public AssetListAssetMap getAssetListAssetMap() {
		return assetListAssetMap;
	}

	public void setAssetListAssetMap(AssetListAssetMap assetListAssetMap) {
		this.assetListAssetMap = assetListAssetMap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AssetListElementDataType getDataType() {
		return dataType;
	}

	public void setDataType(AssetListElementDataType dataType) {
		this.dataType = dataType;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public Long getIntegerValue() {
		return integerValue;
	}

	public void setIntegerValue(Long integerValue) {
		this.integerValue = integerValue;
	}

	public byte[] getImageValue() {
		return imageValue;
	}

	public void setImageValue(byte[] imageValue) {
		this.imageValue = imageValue;
	}
}
