/*
 * Converts a client-side asset tree into metadata-manager model objects by double dispatch. build
 * hands the builder to the UI asset, whose accept calls back the matching visit method. That visit
 * method leaves its result in builtAsset, and build then collects and clears it. Group visits
 * recurse through build for each child, item visits do not, and both share copyProperties for the
 * id, active state, field tree (made by FieldTreeBuilder) and file hierarchy. Since builtAsset
 * carries per-call state, calls on one instance must not overlap.
 */
package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.IUIAssetVisitor;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIItemAsset;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;

import java.util.HashMap;
import java.util.Map;

/** Builds model objects from the corresponding UI model.
 *  Implements the visitor pattern. Designed to handle
 *  the highest-level asset in the metadata hierarchy.
 *  NOTE: Only copies to the model asset that which is stored in the UI asset.
 *        For example, depending on the asset, UI asset may not identify
 *        metadata fields with attributes, or may not include file metadata
 *        fields that don't have values, etc. 
 */
class AssetBuilder implements IUIAssetVisitor
{
	/**
	 * Result slot written by the last visit method and read once by getBuiltAsset; it is null
	 * between builds.
	 */
	private transient Asset builtAsset = null;
	
	public AssetBuilder() {}
	
	/** Build model Asset from UI Asset. */
	public Asset build(UIAsset uiAsset) {
		uiAsset.accept(this);
		return getBuiltAsset();
	}

	/**
	 * Hands out the result and resets the slot, so a finished asset cannot be returned again by
	 * the next build.
	 */
	private Asset getBuiltAsset() {
		Asset asset = builtAsset;
		builtAsset = null;
		
		return asset;
	}
	
	@Override public void visit(UIGroupAsset uiGroup) {
		Group group = new Group();
		copyProperties(uiGroup, group);
		group.setType(uiGroup.getAssetType());
		
		// Each child goes through build, which overwrites and then clears builtAsset; that is why
		// the group is stored only after the loop, otherwise the last child's build would replace
		// it.
		for (UIAsset uiChildAsset : uiGroup.getChildren().getAll()) {
			Asset childAsset = build(uiChildAsset);
			group.addChild(childAsset);
		}
		
		builtAsset = group;
	}

	@Override public void visit(UIItemAsset uiItem) {
		Item item = new Item();
		copyProperties(uiItem, item);
		item.setType(uiItem.getAssetType());
		
		builtAsset = item;
	}
	
	private void copyProperties(UIAsset uiAsset, Asset asset) {
		// A null UI id leaves the model asset's id at its default instead of copying null.
		if (uiAsset.getId() != null) {
			asset.setId(uiAsset.getId());
		}
		asset.setState(getAssetState(uiAsset));
		buildFields(uiAsset, asset);
		buildFiles(uiAsset, asset);
	}
	
	private void buildFields(UIAsset uiAsset, Asset asset) {
		FieldTreeBuilder builder = new FieldTreeBuilder();
		FieldTree fieldTree = builder.build(uiAsset);
		asset.setFieldTree(fieldTree);
	}
	
	private void buildFiles(UIAsset uiAsset, Asset asset) {
		// First pass records each file's parent, null for a top-level file, before any model File
		// exists.
		Map<UIAssetFile,UIAssetFile> childParentRelationship = new HashMap<UIAssetFile,UIAssetFile>();
		for (UIAssetFile uiFile : uiAsset.getFiles()) {
			UIAssetFile parentUiFile = uiFile.getParentFile();
			childParentRelationship.put(uiFile, parentUiFile);
		}
		
		// Second pass creates one File per UI file; linking waits until all exist because a parent
		// may come after its child in getFiles().
		Map<UIAssetFile,File> fileMap = new HashMap<UIAssetFile,File>();
		for (UIAssetFile uiFile : uiAsset.getFiles()) {
			File file = new File();
			// Ids below zero are not copied and the file keeps its default id; for example id -1
			// is dropped while id 0 is kept.
			if (uiFile.getId() != null && uiFile.getId().longValue() > -1) {
				file.setId(uiFile.getId());
			}
			file.setState(getAssetState(uiFile));
			
			FieldTreeBuilder builder = new FieldTreeBuilder();
			for (UIAssetFileField uiField : uiFile.getFields().values()) {
				FieldTreeNode treeNode = builder.build(uiField);
				// FieldTreeBuilder returns null for a field with no usable value, so such fields
				// are left out of the File.
				if (treeNode != null && treeNode.getField() != null) {
					// The field's name is stored as its TtvXPath; UIAssetBuilder.buildFile reads
					// it back as the node name when converting the other way.
					treeNode.getField().setTtvXPath(uiField.getField().getName());
					file.addField(treeNode.getField());
				}
			}
			fileMap.put(uiFile, file);
		}
		
		// Third pass attaches each File to its parent File, or to the asset when it has none;
		// attachment order follows HashMap iteration, not the UI list order.
		for (UIAssetFile uiFile : childParentRelationship.keySet()) {
			UIAssetFile uiParentFile = childParentRelationship.get(uiFile);
			File file = fileMap.get(uiFile);
			if (uiParentFile != null) {
				File parentFile = fileMap.get(uiParentFile);
				parentFile.addChild(file);
			}
			else {
				asset.addChild(file);
			}
		}
	}
	
	/**
	 * Both overloads map the boolean active flag onto ACTIVE or INACTIVE.
	 */
	private AssetState getAssetState(UIAsset asset) {
		return (asset.isActive() ? AssetState.ACTIVE : AssetState.INACTIVE);
	}
	
	private AssetState getAssetState(UIAssetFile assetFile) {
		return (assetFile.isActive() ? AssetState.ACTIVE : AssetState.INACTIVE);
	}
}
