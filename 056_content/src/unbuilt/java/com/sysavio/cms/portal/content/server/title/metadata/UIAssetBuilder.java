/*
 * Converts metadata-manager assets back into the client-side UI model, the reverse of
 * AssetBuilder. build unwraps the asset and dispatches on its exact class to group or item
 * construction. Both paths share copyProperties, which fills the UI root field from FieldTreeNodes
 * and flattens nested File relations into one list of UI files with parent links. Leaf fields
 * become typed UI fields through UISimpleFieldBuilder, using a data type looked up by name. That
 * lookup map is filled once per builder from UIFieldDataTypeProvider.
 */
package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIItemAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataTypeProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/** Builds UIAsset from the corresponding model object. */
class UIAssetBuilder
{
	private static final Logger logger = Logger.getLogger(UIAssetBuilder.class);
	
	/**
	 * Data types keyed by name; a name absent from the provider's list yields null from get, and
	 * that null is passed on to UISimpleFieldBuilder.
	 */
	private Map<String,UIFieldDataType> dataTypes = new HashMap<String,UIFieldDataType>();
	private AssetUtil assetUtil = new AssetUtil();
	
	public UIAssetBuilder() {
		initializeDataTypeMap();
	}
	
	private void initializeDataTypeMap() {
		List<UIFieldDataType> all = new UIFieldDataTypeProvider().getAll();
		for (UIFieldDataType dataType : all) {
			dataTypes.put(dataType.getName(), dataType);
		}
	}
	
	public UIAsset build(Asset asset) {
		UIAsset uiAsset = null;
		asset = assetUtil.unWrap(asset);
		
		// Exact class equality, not instanceof: a subclass of Group or Item falls to the else
		// branch and the method returns null.
		if (asset.getClass().equals(Group.class)) {
			uiAsset = buildGroup((Group)Group.class.cast(asset));
		}
		else if (asset.getClass().equals(Item.class)) {
			uiAsset = buildItem((Item)Item.class.cast(asset));
		}
		else {
			logger.debug("Ignoring asset subclass: " + asset.getClass().getName() + " when building UI Asset.");
		}
		
		return uiAsset;
	}
	
	private UIGroupAsset buildGroup(Group group) {
		UIGroupAsset uiGroup = new UIGroupAsset();
		copyProperties(group, uiGroup);
		uiGroup.setAssetType(group.getType());
		
		for (Relation relation : group.getRelations()) {
			// Other relation types are ignored; only parent-child relations define child assets,
			// and each non-file child is built through build recursively.
			if (ParentChildRelation.class.isInstance(relation)) {
				Asset child = assetUtil.unWrap(relation.getTargetAsset());
				//Files are loaded differently: in copyProperties method
				if (!(child instanceof File)) {
					uiGroup.addChild(build(child));
				}
			}
		}
			
		return uiGroup;
	}
	
	private UIItemAsset buildItem(Item item) {
		UIItemAsset uiItem = new UIItemAsset();
		copyProperties(item, uiItem);
		uiItem.setAssetType(item.getType());
		
		return uiItem;
	}
	
	private void copyProperties(Asset asset, UIAsset uiAsset) {
		uiAsset.setId(asset.getId());
		uiAsset.setActive(AssetState.ACTIVE.equals(asset.getState()));
		
		buildFields(asset, uiAsset);
		buildFiles(asset, uiAsset, null);
		
		// Files end up in descending id order, largest first; for example ids 3, 7, 5 sort to 7,
		// 5, 3.
		Collections.sort(uiAsset.getFiles(),
                new Comparator<UIAssetFile>() {
                        public int compare(UIAssetFile o1, UIAssetFile o2) {
                                return o2.getId().compareTo(o1.getId());
                        }
                }
    );
	}
	
	private void buildFields(Asset asset, UIAsset uiAsset) {
		FieldTreeNode rootFieldTreeNode = asset.getFieldTree().getRootElement();
		UIComplexField uiRootField = uiAsset.getRootField();
		// The model root node itself is not converted; its children are added under the root field
		// the UI asset already holds.
		for (FieldTreeNode fieldTreeNode : rootFieldTreeNode.getChildren()) {
			UIField uiField = buildField(fieldTreeNode);
			uiRootField.addField(uiField);
		}
	}
	
	private UIField buildField(FieldTreeNode fieldNode) {
		UIField uiField = null;
		
		//if field node has children, create complex field and recursively add children
		if (!fieldNode.isLeafNode()) {
			UIComplexField complexField = new UIComplexField();
			complexField.setName(fieldNode.getName());
			
			for (FieldTreeNode childFieldNode : fieldNode.getChildren()) {
				UIField childField = buildField(childFieldNode);
				complexField.addField(childField);
			}
			uiField = complexField;
		}
		//if field node doesn't have children, create the correct UI field based on its data type
		else {
			String dataTypeName = fieldNode.getField().getDataType();
			UIFieldDataType dataType = dataTypes.get(dataTypeName);
			UISimpleFieldBuilder fieldBuilder = new UISimpleFieldBuilder();
			uiField = fieldBuilder.build(fieldNode, dataType);
		}
		
		return uiField;
	}
	
	/**
	 * Walks File relations depth first: each File is appended to the single flat list on uiAsset,
	 * linked to the UI file it hangs under (null at the top level), then searched for its own File
	 * children. Example: file A with child B gives the list [A, B] with B's parent A, before
	 * sorting.
	 */
	private void buildFiles(Asset asset, UIAsset uiAsset, UIAssetFile uiAssetFile) {
		for (Relation relation : asset.getRelations()) {
			if (ParentChildRelation.class.isInstance(relation)) {
				Asset child = assetUtil.unWrap(relation.getTargetAsset());
				if (child instanceof File) {
					UIAssetFile uiFile = buildFile((File)File.class.cast(child));
					uiAsset.addFile(uiFile);
					uiFile.setParentFile(uiAssetFile);
					buildFiles(child, uiAsset, uiFile);
				}
			}
		}
	}
	
	private UIAssetFile buildFile(File file) {
		UIAssetFile uiFile = new UIAssetFile();
		uiFile.setId(file.getId());
		uiFile.setActive(AssetState.ACTIVE.equals(file.getState()));
		
		UISimpleFieldBuilder fieldBuilder = new UISimpleFieldBuilder();
		for (Field field : file.getFields()) {
			FieldTreeNode fieldNode = new FieldTreeNode();
			// The node name comes from the field's TtvXPath, which AssetBuilder fills with the UI
			// field name, so names carry through a round trip.
			fieldNode.setName(field.getTtvXPath());
			fieldNode.setField(field);
			
			String dataTypeName = field.getDataType();
			UIFieldDataType dataType = dataTypes.get(dataTypeName);
			
			UISimpleField<?> uiField = fieldBuilder.build(fieldNode, dataType);
			UIAssetFileField uiFileField = new UIAssetFileField();
			uiFileField.setField(uiField);
			uiFile.addField(uiFileField);
		}
		
		return uiFile;
	}
}
