package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;

/**
 * A field tree that matched a condition, with the asset path (section type) it was searched in.
 */
public class MatchedItem {

	private final FieldTree fieldTree;

	private final String assetPath;

	public MatchedItem(FieldTree fieldTree, String assetPath) {
		this.fieldTree = fieldTree;
		this.assetPath = assetPath;
	}

	public FieldTree getFieldTree() {
		return fieldTree;
	}

	public String getAssetPath() {
		return assetPath;
	}

	/**
	 * The asset that holds the fields of the tree (the nodes' own fields: the traversal's are copies
	 * without their asset), or null when the tree holds no field.
	 */
	public Asset getAsset() {
		for (FieldTreeNode node : fieldTree.toList()) {
			Field field = node.getField();
			if (field != null && field.getParentAsset() != null) {
				return field.getParentAsset();
			}
		}
		return null;
	}
}
