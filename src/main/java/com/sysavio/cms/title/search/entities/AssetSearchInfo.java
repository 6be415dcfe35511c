/*
 * Carries the search data for one asset on a title: title and optional partner ids, asset and map
 * ids, type, owning asset and metadata fields, all set by the constructor and open to setters.
 */
package com.sysavio.cms.title.search.entities;

import java.util.Map;

public class AssetSearchInfo {

	private long assetMapId;
	private long titleId;
	/**
	 * Boxed so it may be null, unlike the other ids, which are primitives.
	 */
	private Long titlePartnerId;
	private long assetId;
	private String assetType;
	private long owningAssetId;
	private Map<String, String> metaDataFields;

	/**
	 * Argument order differs from field order: assetId comes before assetMapId, so swapping these
	 * two longs still compiles but mixes them up.
	 */
	public AssetSearchInfo(long titleId, Long titlePartnerId, long assetId, long assetMapId, String assetType, long owningAssetId, Map<String, String> metaDataFields) {
		this.titleId = titleId;
		this.titlePartnerId = titlePartnerId;
		this.assetId = assetId;
		this.assetType = assetType;
		this.owningAssetId = owningAssetId;
		// Keeps the caller's map itself, so later changes to that map show through
		// getMetaDataFields.
		this.metaDataFields = metaDataFields;
		this.assetMapId = assetMapId; 
	}

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	public Long getTitlePartnerId() {
		return titlePartnerId;
	}

	public void setTitlePartnerId(Long titlePartnerId) {
		this.titlePartnerId = titlePartnerId;
	}
	
	public long getAssetId() {
		return assetId;
	}

	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public long getOwningAssetId() {
		return owningAssetId;
	}

	public void setOwningAssetId(long owningAssetId) {
		this.owningAssetId = owningAssetId;
	}

	public Map<String, String> getMetaDataFields() {
		return metaDataFields;
	}

	public void setMetaDataFields(Map<String, String> metaDataFields) {
		this.metaDataFields = metaDataFields;
	}

	public long getAssetMapId() {
		return assetMapId;
	}

	public void setAssetMapId(long assetMapId) {
		this.assetMapId = assetMapId;
	}
}
