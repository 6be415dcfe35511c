/*
 * Holds one title list for the GWT client and RPC: its key, name, description, type, content
 * class, column sets, metadata fields, a view-permission flag, and an ordered list of asset maps
 * with a total count. Every constructor starts from the no-argument one, so the key begins at id 0
 * and the asset and metadata lists begin empty. addAsset and move then edit the asset list in
 * place.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.titlelist.client.tab.UiTitleListKey;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

public class UiTitleList implements IsSerializable {

	private UiTitleListKey key;
	private String name;
	private List<UiAssetMap> assets;
	/**
	 * Set only from the constructor or the setter and never derived from assets.size(), so it can
	 * count more items than the list holds.
	 */
	private int totalCount;
	private Long contentClass;
	private String description;
	private String type;
	private List<UiColumn> titleListColumns;
	private List<UiColumn> titleColumns;
	private List<UiColumn> assetColumns;
	private List<UiMetadataField> metadataFields;
	/**
	 * Defaults to true, so a list built without a call to setHasViewPermission is viewable.
	 */
	private boolean hasViewPermission = true;

	public UiTitleList() {
		this.key = new UiTitleListKey(0l);
		assets = new ArrayList<UiAssetMap>();
		metadataFields = new ArrayList<UiMetadataField>();
	}

	public UiTitleList(int count, List<UiAssetMap> assets) {
		this();
		this.totalCount = count;
		this.assets = assets;
		// A null list passed in is replaced with an empty one, so addAsset and move can run on it.
		if (this.assets == null) {
			this.assets = new ArrayList<UiAssetMap>();
		}
	}

	public UiTitleList(long key, String name, String description) {
		this();
		this.key = new UiTitleListKey(key);
		this.name = name;
		this.description = description;
	}

	public void setMetadataFields(List<UiMetadataField> metadataFields) {
		this.metadataFields = metadataFields;
	}

	public List<UiMetadataField> getMetadataFields() {
		return this.metadataFields;
	}

	public void addAsset(UiAssetMap uiAssetMap) {
		// Adds nothing when an asset with the same id is already listed, so adding one asset twice
		// leaves a single entry.
		if (!present(uiAssetMap)) {
			assets.add(uiAssetMap);
		}
	}

	private boolean present(UiAssetMap assetMap) {
		for (final UiAssetMap t : assets) {
			// Ids are compared with ==, and both the held entry and the argument must return a
			// non-null getAsset().
			if (t.getAsset().getId() == assetMap.getAsset().getId()) {
				return true;
			}
		}
		return false;
	}

	public void move(int draggedRowIndex, int targetRowIndex) {
		// The target index counts positions after the removal: for [A, B, C], move(0, 2) removes A
		// to give [B, C], then inserts it at 2 to give [B, C, A]. An index outside the list throws
		// IndexOutOfBoundsException.
		final UiAssetMap assetMap = assets.remove(draggedRowIndex);
		assets.add(targetRowIndex, assetMap);
	}

	public List<UiAssetMap> getAssets() {
		return assets;
	}

	public void setAssets(List<UiAssetMap> assets) {
		this.assets = assets;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UiTitleListKey getKey() {
		return key;
	}

	public void setKey(UiTitleListKey key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setContentClass(Long contentClass) {
		this.contentClass = contentClass;
	}

	public Long getContentClass() {
		return contentClass;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setTitleListColumns(List<UiColumn> titleListColumns) {
		this.titleListColumns = titleListColumns;
	}

	public List<UiColumn> getTitleListColumns() {
		return titleListColumns;
	}

	public void setTitleColumns(List<UiColumn> titleColumns) {
		this.titleColumns = titleColumns;
	}

	public List<UiColumn> getTitleColumns() {
		return titleColumns;
	}

	public void setAssetColumns(List<UiColumn> assetColumns) {
		this.assetColumns = assetColumns;
	}

	public List<UiColumn> getAssetColumns() {
		return assetColumns;
	}

	public void setHasViewPermission(boolean hasViewPermission) {
		this.hasViewPermission = hasViewPermission;
	}

	public boolean hasViewPermission() {
		return hasViewPermission;
	}

}
