/*
 * Holds a group of child assets in an IUIAssetMap and keeps each child's parent link pointing at
 * this group. Children enter through addChild or setChildren, which set the link, and leave
 * through removeChild, which clears it. createCopy rebuilds the group from its own fields plus a
 * copy of every child.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import java.util.List;

/**
 * The UI asset representing asset groups.
 * 
 */
public class UIGroupAsset extends UIAsset {

    private String assetType;
    
    /**
     * Never null here: setChildren swaps a null argument for an empty map.
     */
    private IUIAssetMap children = new UIAssetMap();

    private Long seriesDocumentId;
    private Long seasonAssetId;
    private List<Long> refTitleIds;

    @Override
    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(final String assetType) {
        this.assetType = assetType;
    }

    public IUIAssetMap getChildren() {
        return children;
    }

    /**
     * Parent links are set on the incoming children before the field is replaced; a null argument
     * leaves the group with an empty map.
     */
    public void setChildren(final IUIAssetMap children) {
        if (children != null) {
            for (UIAsset asset : children.getAll()) {
                asset.setParentAsset(this);
            }
        }
        this.children = (children != null) ? children : new UIAssetMap();
    }

    public List<UIItemAsset> getChildItems(final String itemKey) {
        return children.getItems(itemKey);
    }

    public List<UIGroupAsset> getChildGroups(final String groupKey) {
        return children.getGroups(groupKey);
    }

    /**
     * A null asset is ignored without error.
     */
    public void addChild(final UIAsset asset) {
        if (asset != null) {
            asset.setParentAsset(this);
            children.addAsset(asset);
        }
    }

    /**
     * The result comes from the map's removeAsset, and the parent link is cleared only when that
     * returns true.
     */
    public boolean removeChild(final UIAsset asset) {
        final boolean removed = children.removeAsset(asset);
        if (removed) {
            asset.setParentAsset(null);
        }
        return removed;
    }
    
    @Override
    public UIGroupAsset createCopy() {
        final UIGroupAsset copy = new UIGroupAsset();
        copyProperties(copy);
        return copy;
    }
    
    /**
     * Copies the base properties, then the group fields, then each child's own createCopy result
     * through addChild, so the copied children point at the new group rather than the original.
     */
    protected void copyProperties(UIGroupAsset copy) {
        super.copyProperties(copy);
        copy.setAssetType(this.getAssetType());
        copy.setSeriesDocumentId(this.getSeriesDocumentId());
        copy.setSeasonAssetId(this.getSeasonAssetId());
        for (final UIAsset child : this.getChildren().getAll()) {
            copy.addChild(child.createCopy());
        }
    }

    @Override
    public void accept(final IUIAssetVisitor visitor) {
        // Passes this object to the visitor's visit method.
        visitor.visit(this);
    }

    public Long getSeriesDocumentId() {
        return seriesDocumentId;
    }

    public void setSeriesDocumentId(Long seriesDocumentId) {
        this.seriesDocumentId = seriesDocumentId;
    }

    /**
     * @return the seasonAssetId
     */
    public Long getSeasonAssetId() {
        return seasonAssetId;
    }

    /**
     * @param seasonAssetId the seasonAssetId to set
     */
    public void setSeasonAssetId(Long seasonAssetId) {
        this.seasonAssetId = seasonAssetId;
    }

}
