/*
 * Builds a tree of GWT TreeItems that mirrors an asset and its child assets, using the asset
 * definition tree as the schema. buildTreeItem makes the item for one AssetInfo, then
 * buildChildTreeItems sends each child definition of a group definition through this visitor. The
 * two visit methods fetch the parent asset's child groups or items of that definition's asset type
 * and call buildTreeItem on each, recursing downward. The parent AssetInfo and TreeItem reach the
 * visit methods through two instance fields set just before each accept call and cleared after it,
 * so those methods work only when reached from buildChildTreeItems.
 */
package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIItemAsset;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIAssetDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition;

import java.util.List;

class AssetTreeItemBuilder implements IUIAssetDefinitionVisitor {

    /**
     * Context for the current accept call only; it is null between calls.
     */
    private transient AssetInfo parentAssetInfo;
    private transient TreeItem parentTreeItem;

	public AssetTreeItemBuilder() {
	}
	
    /**
     * Children are added in the order of the definition's children, so items of one asset type
     * stay together in schema order; setState(true) expands the new item.
     */
    public TreeItem buildTreeItem(final AssetInfo aParentAssetInfo) {
        final TreeItem parentItem = new TreeItem();
        parentItem.setText(aParentAssetInfo.getDefinition().getDisplayName());
        parentItem.setUserObject(aParentAssetInfo);
        buildChildTreeItems(parentItem, aParentAssetInfo);
        parentItem.setState(true);
        return parentItem;
    }

	/**
	 * A definition that is not a group adds no children, so its item becomes a leaf.
	 */
	private void buildChildTreeItems(final TreeItem aParentItem, final AssetInfo aParentAssetInfo) {
		final UIAssetDefinition definition = aParentAssetInfo.getDefinition();

        if (definition instanceof UIGroupAssetDefinition) {
            final UIGroupAssetDefinition groupDefinition = (UIGroupAssetDefinition) definition;
            for (final UIAssetDefinition childDefinition : groupDefinition.getChildren()) {
                // Both fields are set again on each pass because a nested buildTreeItem, run
                // inside the previous visit, clears them to null.
                this.parentAssetInfo = aParentAssetInfo;
                this.parentTreeItem = aParentItem;
                childDefinition.accept((IUIAssetDefinitionVisitor) this);

                this.parentAssetInfo = null;
                this.parentTreeItem = null;
            }
        }
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.specification.IUIAssetDefinitionVisitor
     * #visit
     * (com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition
     * )
     */
    @Override
    public void visit(final UIGroupAssetDefinition aDefinition) {
        // Copied to locals first because the recursive buildTreeItem below overwrites the fields
        // and then sets them to null.
        final AssetInfo parentAssetInfo = this.parentAssetInfo;
        final TreeItem parentTreeItem = this.parentTreeItem;

        // The parent asset must be a UIGroupAsset, or this cast throws ClassCastException.
        final UIGroupAsset parentAsset = (UIGroupAsset) parentAssetInfo.getAsset();
        final List<UIGroupAsset> childAssets = parentAsset.getChildGroups(aDefinition.getAssetType());
        for (final UIGroupAsset childAsset : childAssets) {
            final AssetInfo childAssetInfo = new AssetInfo(parentAssetInfo.getInput(), childAsset, aDefinition,
                    parentAssetInfo.getContentClassMetadata(), parentAssetInfo.isBatchEdit());
            parentTreeItem.addItem(buildTreeItem(childAssetInfo)); // RECURSIVE
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.cms.portal.ui.title.client.model.specification.IUIAssetDefinitionVisitor#visit
     * (com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition
     * )
     */
    @Override
    public void visit(final UIItemAssetDefinition aDefinition) {
        // Copied to locals for the same reason as in the group visit: buildTreeItem resets the
        // shared fields.
        final AssetInfo parentAssetInfo = this.parentAssetInfo;
        final TreeItem parentTreeItem = this.parentTreeItem;

        final UIGroupAsset parentAsset = (UIGroupAsset) parentAssetInfo.getAsset();
        final List<UIItemAsset> childAssets = parentAsset.getChildItems(aDefinition.getAssetType());
        for (final UIItemAsset childAsset : childAssets) {
            final AssetInfo childAssetInfo = new AssetInfo(parentAssetInfo.getInput(), childAsset, aDefinition,
                    parentAssetInfo.getContentClassMetadata(), parentAssetInfo.isBatchEdit());
            parentTreeItem.addItem(buildTreeItem(childAssetInfo));
        }
    }	
}
