/*
 * A leaf asset that adds only an asset type to the base asset properties. createCopy builds a new
 * instance, and copyProperties fills it with the base properties first and then the type. accept
 * passes the asset to the visitor's item overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

/**
 * An asset that holds no child assets (a leaf of the asset tree).
 */
public class UIItemAsset extends UIAsset {
	private String assetType;

	public UIItemAsset() {
	}

	@Override
	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	@Override
	public UIItemAsset createCopy() {
		UIItemAsset result = new UIItemAsset();
		copyProperties(result);
		return result;
	}

	protected void copyProperties(UIItemAsset other) {
		// Subclasses that override copyProperties should call this first so the base properties
		// are set before their own.
		super.copyProperties(other);
		other.setAssetType(this.getAssetType());
	}

	@Override
	public void accept(IUIAssetVisitor visitor) {
		visitor.visit(this);
	}
}
