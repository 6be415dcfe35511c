package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.HasContextMenuHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Heirachy tree.
 */

public class AssetTree extends TreeWidget implements HasContextMenuHandlers {

	//-----------------------------------------------------------------------------------------
	// PRIVATES:
	//-----------------------------------------------------------------------------------------
	
	private AssetTreeItemBuilder itemBuilder = new AssetTreeItemBuilder();
	private static final String STYLE_NAME = "content-AssetTree";
	 
	//-----------------------------------------------------------------------------------------
	// NESTED OBJECT: AssetInfo
	//-----------------------------------------------------------------------------------------
	
	/**
	 * AssetInfo stores the various pieces of information related to an asset.
	 */
	 public static final class AssetInfo {
		 
		private final TitleViewInput input;
		private final UIAsset asset;
		private final UIAssetDefinition assetDefinition;
		private UIContentClassMetadata contentClassMetadata;
		private final boolean isBatchEdit;

		/**
		 * Creates a AssetInfo object with the content class metadata that the input carries.
		 */
		public AssetInfo(TitleViewInput input, UIAsset asset, UIAssetDefinition assetDefinition) {
			this(input, asset, assetDefinition, false);
		}

		/**
		 * Creates a AssetInfo object with the content class metadata that the input carries.
		 */
		public AssetInfo(TitleViewInput input, UIAsset asset, UIAssetDefinition assetDefinition, boolean isBatchEdit) {
			this(input, asset, assetDefinition, input == null ? null : input.getContentClassMetadata(), isBatchEdit);
		}

		/**
		 * Creates a AssetInfo object.
		 * @param input UI object indicating the user action that invoked this view. Extended properties hold the input needed by the view.
		 * @param asset The currently selected asset associated with the view.
		 * @param assetDefinition The asset definition for the asset.
         * @param contentClassMetadata The UI content class metadata for the asset.
		 */
		public AssetInfo(TitleViewInput input, UIAsset asset, UIAssetDefinition assetDefinition, UIContentClassMetadata contentClassMetadata) {
			this(input, asset, assetDefinition, contentClassMetadata, false);
		}
		
		/**
		 * Creates a AssetInfo object.
		 * @param input UI object indicating the user action that invoked this view. Extended properties hold the input needed by the view.
		 * @param asset The currently selected asset associated with the view.
		 * @param assetDefinition The asset definition for the asset.
         * @param contentClassMetadata The UI content class metadata of the asset.
		 * @param isBatchEdit Are we batch editing assets.
		 */
		public AssetInfo(TitleViewInput input, UIAsset asset, UIAssetDefinition assetDefinition, UIContentClassMetadata contentClassMetadata, boolean isBatchEdit) {
			this.input = input;
			this.asset = asset;
			this.assetDefinition = assetDefinition;
			this.contentClassMetadata = contentClassMetadata;
			this.isBatchEdit = isBatchEdit;
		}

		public UIAsset getAsset() {
			return asset;
		}
		
		public UIAssetDefinition getDefinition() {
			return assetDefinition;
		}
		
		public boolean isBatchEdit() {
			return isBatchEdit;
		}
		
		public TitleViewInput getInput() {
			return input;
		}
		
		public UIContentClassMetadata getContentClassMetadata() {
			return contentClassMetadata;
		}

		/**
		 * Two AssetInfo objects are equal when their assets are equal, whatever their input,
		 * definition or batch flag. findItem relies on this to locate tree items. The other
		 * object's asset must not be null.
		 */
		@Override
		public boolean equals(Object other) {
			if (other == null || !(other instanceof AssetInfo)) {
				return false;
			}
			
			return ((AssetInfo) other).getAsset().equals(getAsset());
		}
	 }

	//-----------------------------------------------------------------------------------------
	// CONSTRUCTION:
	//-----------------------------------------------------------------------------------------
	 
	/**
	 * constructor.
	 */
	public AssetTree(AssetInfo rootAsset) {
		addStyleName(STYLE_NAME);
		TreeItem rootItem = createItem(rootAsset);
		addItem(rootItem);
	}
	
    //-----------------------------------------------------------------------------------------
    // Public methods:
    //-----------------------------------------------------------------------------------------
	
	public AssetInfo getAssetInfo(TreeItem treeItem) {
		AssetInfo info = null;
		if (treeItem != null && treeItem.getUserObject() instanceof AssetInfo) {
			info = (AssetInfo) treeItem.getUserObject();
		}
		return info;
	}
	
	/**
	 * Returns the AssetInfo object for the currently selected tree item.
	 * @see AssetTree
	 */
	public AssetInfo getSelectedAssetInfo() {
		return getAssetInfo(getSelectedItem());
	}
	
	/**
	 * A null argument, or an asset not found in the tree, leaves the selection unchanged.
	 */
	public void setSelectedAssetInfo(AssetInfo assetInfo) {
		if (assetInfo == null) {
			return;
		}
		TreeItem item = findItem(assetInfo);
		if (item != null) {
			setSelectedItem(item);
		}
		
	}
	
	public HandlerRegistration addContextMenuHandler(ContextMenuHandler handler) {
		return addDomHandler(handler, ContextMenuEvent.getType());
	}

	/**
	 * Adds a new asset tree item as a child of the given parent asset info.
	 */
	public void addTreeItem(AssetInfo assetInfo, AssetInfo parentAssetInfo) {
		addTreeItem(assetInfo, findItem(parentAssetInfo));
	}
	
	/**
	 * Adds a new asset tree item as a child of the given parent tree item.
	 */
	public void addTreeItem(AssetInfo assetInfo, TreeItem treeItem) {
		TreeItem selectedItem = getSelectedItem();
		TreeItem newTreeItem = createItem(assetInfo);

		TreeItem parentTreeItem = treeItem;
		// The new item is being inserted as a child of an asset of this parent type.
		AssetInfo parent = getAssetInfo(parentTreeItem);
		String assetType = assetInfo.getDefinition().getAssetType();

		// The order of the children of a parent asset is determined from the asset definition children, not the order of the asset
		// children with the parent.
		UIGroupAssetDefinition parentDef = (UIGroupAssetDefinition) parent.getDefinition();
		// Collects the child types up to and including the new item's type. For example,
		// definition children A, B, C and a new B give {A, B}, so existing children A, A, C become
		// A, A, B, C. If the type is absent from the definition, all types are collected. The item
		// then goes before the first child of an undefined type, or at the end.
		Set<String> precedingAssetTypes = new HashSet<String>();
		for (UIAssetDefinition def : parentDef.getChildren()) {
			precedingAssetTypes.add(def.getAssetType());
			if (def.getAssetType().equals(assetType)) {
				// Stop when we reach this asset type: used all the preceding asset
				// types to determine where the tree item should be added.
				break;
			}
		}

		List<TreeItem> children = new ArrayList<TreeItem>();
		boolean treeItemInserted = false;
		for (int i = 0; i < parentTreeItem.getChildCount(); i++) {
			TreeItem child = parentTreeItem.getChild(i);
			String childAssetType = getAssetInfo(child).getDefinition().getAssetType();

            // When we find the first sibling that isn't a preceding asset type AND
            // we haven't yet inserted the new item, insert the new item at this position.
			if (!treeItemInserted && !precedingAssetTypes.contains(childAssetType)) {
				children.add(newTreeItem);
				treeItemInserted = true;
			}

			// Add the original child tree item.
			children.add(child);
		}

        if (!treeItemInserted) {
        	children.add(newTreeItem);
        }

        // Removing the children can change the tree's selection. The selected item is therefore
        // captured at the start and restored after the rebuild.
        parentTreeItem.removeItems();
        for (TreeItem child : children) {
        	parentTreeItem.addItem(child);
        }

        // After re-adding items, if item that was previously selected changed,
        // re-select it.
        if (selectedItem != null && selectedItem != getSelectedItem()) {
        	setSelectedItem(selectedItem);
        }
	}

    //-----------------------------------------------------------------------------------------
    // Private methods:
    //-----------------------------------------------------------------------------------------
	
	private TreeItem createItem(AssetInfo assetInfo) {
		return itemBuilder.buildTreeItem(assetInfo);
	}
	
	/**
	 * Searches the root items in order, depth first. Returns the first item whose AssetInfo equals
	 * the argument, or null when none does.
	 */
	private TreeItem findItem(AssetInfo assetInfo) {
		for (int i = 0; i < getItemCount(); i++) {
			TreeItem item = findItem(assetInfo, getItem(i));
			if (item != null) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Checks this item before its children, so a matching ancestor wins over a matching
	 * descendant. Items without an AssetInfo never match, but their children are still searched.
	 */
	private TreeItem findItem(AssetInfo assetInfo, TreeItem item) {
		TreeItem child = null;
		AssetInfo object = getAssetInfo(item);
		if (!assetInfo.equals(object)) {
			for (int i = 0; i < item.getChildCount(); i++) {
				child = findItem(assetInfo, item.getChild(i));
				if (child != null) {
					return child;
				}
			}
		} else {
			child = item;
		}
		return child;
	}
}
