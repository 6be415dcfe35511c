package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import java.util.List;

/**
 * Group asset.  Group assets are nested assets that contain other assets.  They differ from
 * normal assets by being composite.  They have child assets nested beneath them, a parent asset outside of them, a
 * <code>UIComplexField</code> instance containing metadata, and a <code>List</code> of files (which can be empty
 * if there are no files associated with this asset, but never null).
 */
public class UIGroupAsset extends UIAsset {

	/** type of asset */
	private String assetType;
	/** child assets nested beneath this group. */
    private IUIAssetMap children = new UIAssetMap();

    /**
     * Get the assetType of this asset.
     * @return <code>String</code>.
     */
    @Override
    public String getAssetType() {
        return assetType;
    }

    /**
     * Set the type of asset type of this asset.
     * @param assetType <code>String</code>.
     */
    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public IUIAssetMap getChildren() {
        return children;
    }

    public void setChildren(IUIAssetMap children) {
        // Each child is pointed at this group before the map is stored. A null map is replaced by
        // an empty one, so children is never null.
        if(children != null) {
            for(UIAsset asset : children.getAll()) {
                asset.setParentAsset(this);
            }
        }
		this.children = (children != null) ? children : new UIAssetMap();
    }

	/**
	 * @see IUIAssetMap#getItems(String) 
	 */
	public List<UIItemAsset> getChildItems(String assetType) {
        return children.getItems(assetType);
    }

	/**
	 * @see IUIAssetMap#getGroups(String) 
	 */
	public List<UIGroupAsset> getChildGroups(String assetType) {
        return children.getGroups(assetType);
    }

    /**
     * Adds a child asset to this group asset.
     * @param asset child asset to add.
     */
    public void addChild(UIAsset asset) {
        // A null asset is ignored without error.
        if(asset != null) {
            asset.setParentAsset(this);
            children.addAsset(asset);
        }
    }

    /**
     * Removes a child asset from this asset.  Returns true if the asset is successfully removed.
     * @param asset asset to remove
     * @return true if the item was removed.
     */
    public boolean removeChild(UIAsset asset) {
        // The parent link is cleared only if the map actually held the asset.
        boolean removed = children.removeAsset(asset);
        if(removed) {
            asset.setParentAsset(null);
        }
        return removed;
    }
    
    public UIGroupAsset createCopy() {
        UIGroupAsset copy = new UIGroupAsset();
        // Resolves to copyProperties(UIGroupAsset), which also copies the asset type and
        // deep-copies the children.
        copyProperties(copy);
        return copy;
    }

    protected void copyProperties(UIGroupAsset copy) {
        super.copyProperties(copy);
        copy.setAssetType(getAssetType());
        // Children go through addChild so that each copied child points to the new group.
        for (UIAsset child : getChildren().getAll()) {
            copy.addChild(child.createCopy());
        }
    }

    @Override
    public void accept(IUIAssetVisitor visitor) {
        visitor.visit(this);
    }

}
