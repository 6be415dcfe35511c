/*
 * One entry of an asset list, linking a title and an asset id to its owning list and to per-entry
 * named metadata. Equality and hash code rest on id alone, which lets AssetList remove entries by
 * building a probe that carries only an id.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;

public class AssetListAssetMap {
	private long id;

	private AssetList assetList;
	private Title title;
	private long assetId;
	
	private List<AssetListElementMetadata> listElementMetadata;
	
	public AssetListAssetMap() {
		this.listElementMetadata = new ArrayList<AssetListElementMetadata>();
	}
	
	/**
	 * Sets only the id, for use as an equality probe; the metadata list is left null.
	 */
	public AssetListAssetMap(long id) {
		this.id = id;
	}
	
	public AssetListAssetMap(Title title, long assetId) {
		// Chains to the no-argument constructor so the metadata list starts empty.
		this();
		this.title = title;
		this.assetId = assetId;
	}

	/**
	 * Returns the first entry whose name matches, or null when none does.
	 */
	public AssetListElementMetadata getAssetListElementMetadata(String name){
		AssetListElementMetadata assetListMetadata = null;
		for (AssetListElementMetadata metadata : listElementMetadata) {
			if(metadata.getName().equals(name)){
				assetListMetadata = metadata;
				break;
			}
		}
		return assetListMetadata;
	}
	public void setId(long elementId) {
		this.id = elementId;
	}
	public long getId() {
		return id;
	}
	public void setAssetList(AssetList assetList) {
		this.assetList = assetList;
	}
	public AssetList getAssetList() {
		return assetList;
	}
	public void setTitle(Title title) {
		this.title = title;
	}
	public Title getTitle() {
		return title;
	}
	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}
	public long getAssetId() {
		return assetId;
	}
	public void setListElementMetadata(List<AssetListElementMetadata> listElementMetadata) {
		this.listElementMetadata = listElementMetadata;
		// A null argument is replaced with an empty list, so the field is non-null after this
		// call.
		if(this.listElementMetadata == null) {
			this.listElementMetadata = new ArrayList<AssetListElementMetadata>();
		}
	}
	public List<AssetListElementMetadata> getListElementMetadata() {
		return listElementMetadata;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, so a subclass instance with the same id compares equal.
		if (!(obj instanceof AssetListAssetMap))
			return false;
		AssetListAssetMap other = (AssetListAssetMap) obj;
		if (id != other.id)
			return false;
		return true;
	}


}
