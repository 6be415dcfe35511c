/*
 * Holds one asset list's id, name, type, content class and description, with an ordered list of
 * asset entries and a list of named list-level metadata. The add, remove and reorder methods
 * change the one assetsMap list in place, and the setters keep the exact list object passed in, so
 * changes show through any reference to it. Equality and hash code rest on id alone.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.util.ArrayList;
import java.util.List;

public class AssetList {

	private long id;
	private String name;
	private String type;
	private Long contentClass;
	private String description;
	private List<AssetListAssetMap> assetsMap;
	private List<AssetListMetadata> listMetadata;

	public AssetList() {
		this.assetsMap = new ArrayList<AssetListAssetMap>();
		this.listMetadata = new ArrayList<AssetListMetadata>();
	}

	/**
	 * Scans every entry without stopping and returns the last one whose name equals the argument,
	 * or null when none matches.
	 */
	public AssetListMetadata getAssetListMetadata(String name){
		AssetListMetadata assetListMetadata = null;
		for (AssetListMetadata metadata : listMetadata) {
			if(metadata.getName().equals(name)){
				assetListMetadata = metadata;
			}
		}
		return assetListMetadata;
	}

	public void addAssetsMap(List<AssetListAssetMap> assetsMap) {
		for (AssetListAssetMap assetMap : assetsMap ) {
			this.assetsMap.add(assetMap);
		}
	}
	public void removeAssetsMapWithElementId(List<Long> assetMapIds) {
		for (Long assetMapId : assetMapIds) {
			// The probe carries only the id, and equals compares ids alone, so remove drops the
			// first entry with that id; an id not present is ignored.
			assetsMap.remove(new AssetListAssetMap(assetMapId));
		}
	}
	public void removeAssetsMap(List<AssetListAssetMap> assetsMap) {
		// Iterates over a snapshot so that removing from this.assetsMap does not disturb the loop
		// over candidate entries.
		List<AssetListAssetMap> assetsMapCopy = new ArrayList<AssetListAssetMap>();
		assetsMapCopy.addAll(this.assetsMap);
		for (AssetListAssetMap assetMap : assetsMap) {
			for (AssetListAssetMap assetMapTemp : assetsMapCopy) {
				// An entry matches on asset id together with title id; the entries' own ids play
				// no part.
				if(assetMapTemp.getAssetId() == assetMap.getAssetId() && assetMapTemp.getTitle().getId().equals(assetMap.getTitle().getId())) {
					for (int i = 0; i < this.assetsMap.size(); i++) {
						// Removes by reference rather than equals, because equals compares only id
						// and several unsaved entries can share an id such as 0.
						if (this.assetsMap.get(i) == assetMapTemp) {
							this.assetsMap.remove(i);
							break;
						}
					}
				}
			}
		}
	}
	public void removeAssetMap() {
		while (!assetsMap.isEmpty()) {
			assetsMap.remove(assetsMap.iterator().next());
		}
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setContentClass(Long contentClass) {
		this.contentClass = contentClass;
	}
	public Long getContentClass() {
		return contentClass;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	public void setAssetsMap(List<AssetListAssetMap> assetsMap) {
		this.assetsMap = assetsMap;
	}
	public List<AssetListAssetMap> getAssetsMap() {
		return assetsMap;
	}
	public void setListMetadata(List<AssetListMetadata> listMetadata) {
		this.listMetadata = listMetadata;
	}
	public List<AssetListMetadata> getListMetadata() {
		return listMetadata;
	}
	/**
	 * Clears the current entries and appends the given ones in their order, keeping the same list
	 * object.
	 */
	public void reOrderAssetMaps(List<AssetListAssetMap> assetMaps) {
		assetsMap.clear();
		for (AssetListAssetMap alam : assetMaps) {
			assetsMap.add(alam);
		}
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XOR of its two halves; for id 5 the result is 31 + 5
		// = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance with an equal id is not equal.
		if (getClass() != obj.getClass())
			return false;
		AssetList other = (AssetList) obj;
		if (id != other.id)
			return false;
		return true;
	}


}
