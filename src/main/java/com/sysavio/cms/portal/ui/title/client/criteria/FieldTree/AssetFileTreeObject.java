package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;

import java.util.List;

/**
 * Tree node for the files of an asset; its asset type is the asset's path followed by "/FILE"
 * and its children are the file fields.
 */
public class AssetFileTreeObject extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private static final String FILE = "File";

	private UIAssetFileDefinition fileDefinition;

	public AssetFileTreeObject() {
		// for serialization
	}

	public AssetFileTreeObject(String assetPath, List<IFieldTreeObject> children, String extendedDisplayName,
			String displayName) {
		super(assetPath, UIDataType.COMPLEX, assetPath, displayName, null, extendedDisplayName);
		setChildren(children);
	}

	public AssetFileTreeObject(UIAssetFileDefinition fileDefinition) {
		this(fileDefinition.getParent().getPath() + "/FILE", null, null, FILE);
		this.fileDefinition = fileDefinition;
	}

	public UIAssetFileDefinition getFileDefinition() {
		return fileDefinition;
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.ASSET;
	}
}
