package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.HasContextMenuHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class AssetTree.
 */
public class AssetTree extends TreeWidget implements HasContextMenuHandlers {

    /**
     * The builder used to populate {@linkplain TreeItem} elements with
     * appropriate metadata.
     */
    private AssetTreeItemBuilder itemBuilder = new AssetTreeItemBuilder();

    /**
     * Constructor.
     * 
     * @param aRootAsset
     *            The root {@linkplain AssetInfo} item.
     */
    public AssetTree(final AssetInfo aRootAsset) {
        // The builder constructs the whole subtree under the root asset, so the tree starts with a
        // single top-level item that holds every descendant.
        final TreeItem rootItem = createItem(aRootAsset);
        addItem(rootItem);
    }

    /**
     * Gets the {@linkplain AssetInfo} instance associated with the provided
     * {@linkplain TreeItem}
     * 
     * @param aTreeItem
     *            The {@linkplain TreeItem} to search.
     * @return The {@linkplain AssetInfo} instance, possibly null.
     */
    public AssetInfo getAssetInfo(final TreeItem aTreeItem) {
        AssetInfo assetInfo = null;
        // A null item, or an item whose user object is not an AssetInfo, yields null instead of
        // failing.
        if (aTreeItem != null && aTreeItem.getUserObject() instanceof AssetInfo) {
            assetInfo = (AssetInfo) aTreeItem.getUserObject();
        }
        return assetInfo;
    }

    /**
     * Gets the currently selected {@linkplain AssetInfo} instance, with the
     * currently selected {@linkplain TreeItem}.
     * 
     * @return The {@linkplain AssetInfo} instance, possibly null.
     */
    public AssetInfo getSelectedAssetInfo() {
        return getAssetInfo(getSelectedItem());
    }

    /**
     * Sets the {@linkplain AssetInfo} instance as the current selection.
     * 
     * @param aAssetInfo
     *            The {@linkplain AssetInfo} instance to select.
     */
    public void setSelectedAssetInfo(final AssetInfo aAssetInfo) {
        // A null asset leaves the current selection unchanged.
        if (aAssetInfo == null) {
            return;
        }

        // Matching uses AssetInfo.equals, which compares only the assets. The first match in
        // depth-first order wins.
        final TreeItem item = findItem(aAssetInfo);
        if (item != null) {
            setSelectedItem(item);
        }
    }

    @Override
    public HandlerRegistration addContextMenuHandler(final ContextMenuHandler aHandler) {
        // Registered as a DOM handler, so it receives the browser's native contextmenu event on
        // this widget's element.
        return addDomHandler(aHandler, ContextMenuEvent.getType());
    }

    /**
     * Adds a new {@linkplain TreeItem} for the provided {@linkplain AssetInfo}
     * instance by finding the parent based on the parentAssetInfo provided.
     * 
     * @param aAssetInfo
     *            The new {@linkplain AssetInfo} instance.
     * @param aParentAssetInfo
     *            The parent of the new {@linkplain AssetInfo} instance.
     */
    public void addTreeItem(final AssetInfo aAssetInfo, final AssetInfo aParentAssetInfo) {
        // The parent asset must already be shown in the tree. The overload reads the parent's
        // definition from the item found here.
        final TreeItem parentTreeItem = findItem(aParentAssetInfo);
        addTreeItem(aAssetInfo, parentTreeItem);
    }

    /**
     * Adds a new {@linkplain TreeItem} for the provided {@linkplain AssetInfo}
     * instance to the provided {@linkplain TreeItem} object.
     * 
     * @param aAssetInfo
     *            The new {@linkplain AssetInfo} instance.
     * @param aParentTreeItem
     *            The parent {@linkplain TreeItem} of the new
     *            {@linkplain AssetInfo} instance.
     */
    public void addTreeItem(final AssetInfo aAssetInfo, final TreeItem aParentTreeItem) {
        // Current Selection
        final TreeItem oldSelection = getSelectedItem();

        // Find the location for the new TreeItem
        final TreeItem newTreeItem = createItem(aAssetInfo);
        // The parent item must hold an AssetInfo whose definition is a group definition, since it
        // is cast to UIGroupAssetDefinition below.
        final AssetInfo parentAssetInfo = getAssetInfo(aParentTreeItem);
        final String assetType = aAssetInfo.getDefinition().getAssetType();

        // Create a Set of the TreeItem objects that should be listed
        // before the new TreeItem object
        final UIGroupAssetDefinition groupDef = (UIGroupAssetDefinition) parentAssetInfo.getDefinition();
		// This set collects the child types in schema order, up to and including the new item's
		// type. For example, if the group defines children A, B, C and the new item is B, the set
		// is {A, B}. The new item then goes after every existing A and B item and before the first
		// C. A type the group does not list puts every type in the set, so the item goes last.
		final Set<String> precedingAssetTypes = new HashSet<String>();
        for (final UIAssetDefinition childDefinition : groupDef.getChildren()) {
            precedingAssetTypes.add(childDefinition.getAssetType());
            if (childDefinition.getAssetType().equals(assetType)) {
                break;
            }
        }

        // Iterate to the next TreeItem in the Schema definition
        final List<TreeItem> childTreeItems = new ArrayList<TreeItem>();
        boolean inserted = false;
        for (int i = 0; i < aParentTreeItem.getChildCount(); i++) {
            final TreeItem childTreeItem = aParentTreeItem.getChild(i);
            // Every existing child item must carry an AssetInfo; its definition's type decides
            // where the new item goes.
            final String currentAssetType = getAssetInfo(childTreeItem).getDefinition().getAssetType();

            // If appropriate, add the new TreeItem
            if (!inserted && !precedingAssetTypes.contains(currentAssetType)) {
                childTreeItems.add(newTreeItem);
                inserted = true;
            }
            childTreeItems.add(childTreeItem);
        }

        // Add the new TreeItem last
        if (!inserted) {
            childTreeItems.add(newTreeItem);
        }

        // Refresh the Parent TreeItem's Children
        aParentTreeItem.removeItems();
        for (final TreeItem childTreeItem : childTreeItems) {
            aParentTreeItem.addItem(childTreeItem);
        }

        // Restore the previous selection if it has changed
        if (oldSelection != null && oldSelection != getSelectedItem()) {
            setSelectedItem(oldSelection);
        }
    }

    /**
     * Creates a {@linkplain TreeItem} by iterating and building items
     * recursively using the provided parent {@linkplain AssetInfo} instance.
     * 
     * @param aParentAssetInfo
     *            The parent {@linkplain AssetInfo} instance.
     * @return The resultant {@linkplain TreeItem} instance.
     */
    private TreeItem createItem(final AssetInfo aParentAssetInfo) {
    	// Builds the item and its whole subtree, with every item opened.
    	return itemBuilder.buildTreeItem(aParentAssetInfo);
    }

    /**
     * Finds a {@linkplain TreeItem} instance whose
     * {@linkplain TreeItem#getUserObject()} is a {@linkplain AssetInfo}
     * instance equal to the provided {@linkplain AssetInfo} instance.
     * 
     * @param aAssetInfo
     *            The {@linkplain AssetInfo} instance to find.
     * @return The {@linkplain TreeItem}, if present and found, null otherwise.
     */
    private TreeItem findItem(final AssetInfo aAssetInfo) {
        // Top-level items are searched in order; the search stops at the first subtree that
        // contains a match.
        for (int ii = 0; ii < getItemCount(); ii++) {
            final TreeItem item = findItem(aAssetInfo, getItem(ii));
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds a {@linkplain TreeItem} instance whose
     * {@linkplain TreeItem#getUserObject()} is a {@linkplain AssetInfo}
     * instance equal to the provided {@linkplain AssetInfo} instance.
     * 
     * @param aAssetInfo
     *            The {@linkplain AssetInfo} instance to find.
     * @param aItem
     *            The {@linkplain TreeItem} to search.
     * @return The {@linkplain TreeItem}, if present and found, null otherwise.
     */
    private TreeItem findItem(final AssetInfo aAssetInfo, final TreeItem aItem) {
        TreeItem treeItem = null;
        // This may be null for an item without an AssetInfo. The equals call below then returns
        // false, so the search descends into its children.
        final AssetInfo object = getAssetInfo(aItem);

        // If the selected object is not the asset selected, iterate the
        // children
        if (!aAssetInfo.equals(object)) {
            for (int ii = 0; ii < aItem.getChildCount(); ii++) {
                treeItem = findItem(aAssetInfo, aItem.getChild(ii));
                if (treeItem != null) {
                    return treeItem;
                }
            }
        } else { // Else ensure that treeItem is the selected item
            treeItem = aItem;
        }

        return treeItem;
    }

    /**
     * The Class AssetInfo.
     */
    public static final class AssetInfo {

        /** The asset. */
        private final UIAsset asset;

        /** The asset definition. */
        private final UIAssetDefinition assetDefinition;

        /**
         * Instantiates a new asset info.
         * 
         * @param aAsset
         *            the asset
         * @param aAssetDefinition
         *            the asset definition
         */
        public AssetInfo(final UIAsset aAsset, final UIAssetDefinition aAssetDefinition) {
            this.asset = aAsset;
            this.assetDefinition = aAssetDefinition;
        }

        /**
         * Gets the asset.
         * 
         * @return the asset
         */
        public UIAsset getAsset() {
            return asset;
        }

        /**
         * Gets the definition.
         * 
         * @return the definition
         */
        public UIAssetDefinition getDefinition() {
            return assetDefinition;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object aInput) {
            // Two AssetInfo instances are equal when their assets are equal; the definitions are
            // not compared.
            if (aInput != null && (aInput instanceof AssetInfo)) {
                return ((AssetInfo) aInput).getAsset().equals(getAsset());
            }
            return false;
        }
    }
}
