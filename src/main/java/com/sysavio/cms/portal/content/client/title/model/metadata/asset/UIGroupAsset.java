package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to represent an instance of a group asset.
 * 
 */
public class UIGroupAsset extends UIAsset {
	private String assetType;
	/**
	 * The children map is never null, because setChildren substitutes an empty map for null.
	 */
	private IUIAssetMap children = new UIAssetMap();
	private Long seriesDocumentId;
	private Long seasonAssetId;
	private List<Long> referencedTitleIds = new ArrayList<Long>();

	public UIGroupAsset() {
	}

	@Override
	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	/**
	 * All child assets of this group asset
	 */
	public IUIAssetMap getChildren() {
		return children;
	}

	/**
	 * For all children in the specified map, set the parent asset reference 
	 * to this group asset, then replace the children map (an empty map is
	 * used when null is given).
	 */
	public void setChildren(IUIAssetMap value) {
		if (value != null) {
			// Each incoming child is pointed at this group before the map is swapped in.
			for (UIAsset child : value.getAll()) {
				child.setParentAsset(this);
			}
		}
		this.children = value != null ? value : new UIAssetMap();
	}

	/**
	 * All child item assets of this group, for the given asset type
	 */
	public List<UIItemAsset> getChildItems(String assetType) {
		return children.getItems(assetType);
	}

	/**
	 * All child group assets of this group, for the given asset type
	 */
	public List<UIGroupAsset> getChildGroups(String assetType) {
		return children.getGroups(assetType);
	}

	/**
	 * Add a new child asset.
	 * 
	 * @param child
	 *            the new child asset
	 */
	public void addChild(UIAsset child) {
		// A null child is silently ignored.
		if (child != null) {
			child.setParentAsset(this);
			children.addAsset(child);
		}
	}

	/**
	 * Remove a child asset.
	 * 
	 * @param child
	 *            child asset to remove
	 */
	public boolean removeChild(UIAsset child) {
		boolean result = children.removeAsset(child);
		if (result) {
			// The parent link is cleared only when the map reported a removal.
			child.setParentAsset(null);
		}
		return result;
	}

	/**
	 * Create a deep copy of this object
	 */
	@Override
	public UIGroupAsset createCopy() {
		UIGroupAsset result = new UIGroupAsset();
		copyProperties(result);
		return result;
	}

	/**
	 * Copy any properties from this object to the specified destination object
	 */
	protected void copyProperties(UIGroupAsset other) {
		// The base properties are copied first. Each child is then deep-copied and attached
		// through addChild, so the copied children point at the new group.
		super.copyProperties(other);
		other.setAssetType(this.getAssetType());
		other.setReferencedTitleIds(new ArrayList<Long>(this.getReferencedTitleIds()));
		other.setSeriesDocumentId(this.getSeriesDocumentId());
		other.setSeasonAssetId(this.getSeasonAssetId());
		for (UIAsset child : this.getChildren().getAll()) {
			other.addChild(child.createCopy());
		}
	}

	/**
	 * Support the visitor pattern. Enables clients to perform additional
	 * processing depending on the type of the asset object.
	 * 
	 * @param visitor
	 *            an interface that implements the IUIAssetVisitor interface.
	 */
	@Override
	public void accept(IUIAssetVisitor visitor) {
		visitor.visit(this);
	}

	public Long getSeriesDocumentId() {
		return seriesDocumentId;
	}

	public void setSeriesDocumentId(Long seriesDocumentId) {
		this.seriesDocumentId = seriesDocumentId;
	}

	public Long getSeasonAssetId() {
		return seasonAssetId;
	}

	public void setSeasonAssetId(Long seasonAssetId) {
		this.seasonAssetId = seasonAssetId;
	}

	/**
	 * The titles that this (offer) asset references
	 */
	public List<Long> getReferencedTitleIds() {
		return referencedTitleIds;
	}

	public void addReferencedTitleId(Long titleId) {
		referencedTitleIds.add(titleId);
	}

	public void removeReferencedTitleId(Long titleId) {
		referencedTitleIds.remove(titleId);
	}

	public void setReferencedTitleIds(List<Long> referencedTitleIds) {
		this.referencedTitleIds = referencedTitleIds != null ? referencedTitleIds : new ArrayList<Long>();
	}
}
