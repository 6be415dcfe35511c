package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFileTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds GWT tree items for the fields that can be picked for a criteria type and mode. It works
 * from static state (spec, contract data, subscription profiles), which the setters must fill
 * before a tree is built.
 */
public class TreeCreator {
	private static Collection<UIAssetDefinition> spec;
	private static UIFieldDefinition contractData;
	private static Collection<UiSubscriptionProfile> subsProfiles;

	public static void setSpec(Collection<UIAssetDefinition> result) {
		spec = result;
		// A new spec clears the FieldSelector cache so nothing built from the previous spec stays
		// in it.
		FieldSelector.clearCache();
	}

	public static Collection<UIAssetDefinition> getSpec() {
		return spec;
	}
	
	public static void setContractData(UIFieldDefinition data) {
		contractData = data;
	}
	
	public static UIFieldDefinition getContractData() {
		return contractData;
	}
	
	public static void setSubscriptionProfiles(Collection<UiSubscriptionProfile> subscriptionProfiles) {
		subsProfiles = subscriptionProfiles;
	}
	
	/**
	 * Returns an empty list for null fields. isContract wins over fileAssetPath, and fileAssetPath
	 * is set only for fields that belong to a file.
	 */
	private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final CriteriaType critType, final UiCriteriaMode critMode,
			final boolean isContract, final String fileAssetPath) {
		final List<TreeItem> items = new ArrayList<TreeItem>();
		if(fields == null) {
			return items;
		}
		for (UIFieldDefinition fieldDefn : fields) {
			fieldDefn.accept(new IUIFieldDefinitionVisitor() {

				@Override
				public void visit(UIComplexFieldDefinition fieldDef) {
					// Children are built first because whether this node is kept, collapsed or
					// flattened depends on how many children survived filtering.
					List<TreeItem> children = traverseFields(fieldDef.getChildren(), critType, critMode, isContract, fileAssetPath);
					if(!fieldDef.isArtificial()) {
						IFieldTreeObject usrObj;
						if(isContract) {
							usrObj = new LicenseTreeObject(fieldDef);
						} else if(fileAssetPath != null) {
							usrObj = new AssetFieldTreeObject(fieldDef, "File", fileAssetPath);
						} else {
							usrObj = new AssetFieldTreeObject(fieldDef);
						}
						// If there is a single child and it isn't a custom field table or a contract field then use the child directly
						if (children.size() == 1 && !fieldDef.getXPath().equals("/Fields/CustomFields") && !isContract) { 
							// The complex node itself is dropped here, so it cannot be selected
							// even if it supports the criteria type.
							items.add(children.get(0));
						} else if (children.size() > 0 || usrObj.supportsCriteriaType(critType, critMode)) {
							TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
							item.setUserObject(usrObj);
							for (TreeItem cItem : children) {
								item.addItem(cItem);
							}
							items.add(item);
						}
					} else if(children.size() > 0) {
						for(TreeItem item : children) {
							items.add(item);
						}
					}
				}

				@Override
				public void visit(UIBooleanFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				@Override
				public void visit(UIIntegerFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				@Override
				public void visit(UIFloatFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				@Override
				public void visit(UIDateFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				@Override
				public void visit(UITimeFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}

				@Override
				public void visit(UIStringFieldDefinition fieldDefinition) {
					visitSimpleDefinition(fieldDefinition);
				}
				
				// A leaf is left out entirely when its tree object does not support the criteria
				// type and mode.
				private void visitSimpleDefinition(UISimpleFieldDefinition fieldDef) {
					IFieldTreeObject usrObj;
					if(isContract) {
						usrObj = new LicenseTreeObject(fieldDef);
					} else if(fileAssetPath != null) {
						usrObj = new AssetFieldTreeObject(fieldDef, "File", fileAssetPath);
					} else {
						usrObj = new AssetFieldTreeObject(fieldDef);
					}
					if (usrObj.supportsCriteriaType(critType, critMode)) {
						TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
						item.setUserObject(usrObj);
						items.add(item);
					}
				}
			});
		}

		return items;
	}

	/**
	 * Returns null when the asset has no surviving fields, child assets or file node and does not
	 * support the criteria itself. Callers must skip null.
	 */
	private static TreeItem traverseAssets(UIAssetDefinition assetDefn, CriteriaType critType, UiCriteriaMode critMode) {		
		AssetTreeObject treeObject = new AssetTreeObject(assetDefn);
		TreeItem item = new TreeItem(treeObject.getSimpleDisplayName());
		item.setUserObject(treeObject);
		List<TreeItem> children = traverseFields(assetDefn.getRootFieldDefinition().getChildren(), critType, critMode, false, null);
		for (TreeItem child : children) {
			item.addItem(child);
		}

		if (assetDefn instanceof UIGroupAssetDefinition) {
			UIGroupAssetDefinition groupAssetDefn = (UIGroupAssetDefinition) assetDefn;
			for (UIAssetDefinition childAssetDef : groupAssetDefn.getChildren()) {
				TreeItem childAsset = traverseAssets(childAssetDef, critType, critMode);
				if(childAsset != null) {
					item.addItem(childAsset);
				}
			}
		}

		UIAssetFileDefinition fileDef = assetDefn.getFileDefinition();
		if (fileDef != null) {
			TreeItem fileItem = convertFileDef(fileDef, critType, critMode);
			if (fileItem != null) {
				item.addItem(fileItem);
			}
		}
		// This check has to come after every kind of child has been added, or assets that only
		// contain matching children would be dropped.
		if(item.getChildCount() == 0 && !treeObject.supportsCriteriaType(critType, critMode)) {
			return null;
		}
		
		return item;
	}
	
	/**
	 * File fields get the asset path of the parent plus "/FILE", so a parent path "/A" gives
	 * "/A/FILE". Returns null when neither the file nor any of its fields supports the criteria.
	 */
	private static TreeItem convertFileDef(UIAssetFileDefinition fileDef, CriteriaType critType, UiCriteriaMode critMode) {
		List<UIAssetFileFieldDefinition> fieldDefs = fileDef.getFieldDefinitions();
		AssetFileTreeObject treeObj = new AssetFileTreeObject(fileDef);
		TreeItem items =  new TreeItem(treeObj.getSimpleDisplayName());
		items.setUserObject(treeObj);
		for (UIAssetFileFieldDefinition field : fieldDefs) {
			UISimpleFieldDefinition fieldDef = field.getFieldDefinition();
			String assetPath = fileDef.getParent().getPath() + "/FILE";
			AssetFieldTreeObject usrObj = new AssetFieldTreeObject(fieldDef, "File", assetPath);
			if (usrObj.supportsCriteriaType(critType, critMode)) {
				TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
				item.setUserObject(usrObj);
				items.addItem(item);
			}
		}
		if(!treeObj.supportsCriteriaType(critType, critMode) && items.getChildCount() == 0) {
			return null;
		}
		return items;
	}

	/**
	 * The order is MDM assets, then contract fields, then PMM title fields, then metadata
	 * enhancement. The first list is a fresh ArrayList, which is why the others can be appended to
	 * it.
	 */
	public static List<TreeItem> getTreeItems(CriteriaType critType, UiCriteriaMode critMode) {
		List<TreeItem> items = getMdmTreeItems(critType, critMode);
		// Contract fields need ContractManager_View and EPISODE mode, and are never offered on the
		// left side of a search condition or a license rule condition.
		if(ClientAuthorizationManager.isAuthorized(new String[] { "ContractManager_View" }) && critMode.equals(UiCriteriaMode.EPISODE) && !critType.equals(CriteriaType.SEARCH_CONDITION_LHS) && !critType.equals(CriteriaType.RULE_CONDITION_LHS_LICRULE)) {
			items.addAll(getContractTreeItem(critType, critMode, getContractData()));
		}
		items.addAll(getPMMTitleItems(critType, critMode));
		if(ClientAuthorizationManager.isAuthorized(new String[] { "MetadataEnhancement_View" })) {
			TreeItem enhancement = getEnhancementTreeItems(critType, critMode);
			// An enhancement root with no profiles under it is not shown.
			if(enhancement.getChildCount() > 0) {
				items.add(enhancement);
			}
		}
		
		return items;
	}

	private static TreeItem getEnhancementTreeItems(CriteriaType critType,
			UiCriteriaMode critMode) {
		TreeItem metaDataEnhancementRoot = new TreeItem("Metadata Enhancement");
		// Without profiles the root stays empty, and getTreeItems then leaves it out.
		if(subsProfiles == null) {
			return metaDataEnhancementRoot;
		}
		for(UiSubscriptionProfile sp : subsProfiles) {
			TreeItem spItem = new TreeItem(sp.getSimpleDisplayName());
			spItem.setUserObject(sp);
			for(UiSubscriptionFields field : sp.getSubscriptionFields()) {
				if(!field.supportsCriteriaType(critType, critMode)) 
					continue;
				
				TreeItem fieldItem = new TreeItem(field.getSimpleDisplayName());
				fieldItem.setUserObject(field);
				spItem.addItem(fieldItem);
			}
			// Profiles with no supported fields are left out.
			if(spItem.getChildCount() > 0) {
				metaDataEnhancementRoot.addItem(spItem);
			}
		}
		return metaDataEnhancementRoot;
	}

	private static List<TreeItem> getContractTreeItem(CriteriaType critType, UiCriteriaMode critMode, UIFieldDefinition def) {
		if(def != null) {
			return traverseFields(Arrays.asList(def), critType, critMode, true, null);
		}
		return new ArrayList<TreeItem>(0);
	}

	private static List<TreeItem> getMdmTreeItems(CriteriaType critType,
			UiCriteriaMode critMode) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		for (UIAssetDefinition assetDefn : spec) {
			TreeItem asset = traverseAssets(assetDefn, critType, critMode);
			if(asset != null) {
				items.add(asset);
			}
		}
		return items;
	}

	private static List<TreeItem> getPMMTitleItems(CriteriaType critType,
			UiCriteriaMode critMode) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		for(PMMTitleTreeObject treeObj : PMMFieldProvider.getPMMTreeObjects(critMode)) {
			if(treeObj.supportsCriteriaType(critType, UiCriteriaMode.EPISODE)) {
				TreeItem item = new TreeItem(treeObj.getSimpleDisplayName());
				item.setUserObject(treeObj);
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * For ENHANCEMENT, sectionType carries the numeric profile id. Long.parseLong throws
	 * NumberFormatException if it is not a number. Any other field type throws a RuntimeException.
	 */
	public static TreeItem findItem(UIFieldType fieldType, String sectionType, String xpath, CriteriaType critType, UiCriteriaMode critMode) throws UndefinedFieldException {
		switch (fieldType) {
			case ASSET:
				return findMdmTreeItem(sectionType, xpath, critType, critMode);
			case PMM_TITLE:
				return findPmmTitleField(xpath, critType, critMode);
			case LICENSE:
				return findLicFieldTreeItem(xpath, critType);
			case ENHANCEMENT:
				return findEnancementFieldTreeItem(xpath, Long.parseLong(sectionType), critType);
			default:
				throw new RuntimeException("Unsupported fieldType " + fieldType);
		}
	}

	
	/**
	 * Searches depth first and returns the first non-complex field whose xpath equals the given
	 * one exactly. Complex fields never match themselves. Returns null when nothing matches.
	 */
	private static IFieldTreeObject findLicObjHelper(String field, UIFieldDefinition def) throws UndefinedFieldException {
		if(def instanceof UIComplexFieldDefinition) {
			UIComplexFieldDefinition cdef = (UIComplexFieldDefinition) def;
			for(UIFieldDefinition child : cdef.getChildren()) {
				IFieldTreeObject childObj = findLicObjHelper(field, child);
				if(childObj != null) {
					return childObj;
				}
			}
		} else {
			if(def.getXPath().equals(field)) {
				return new LicenseTreeObject(def);
			}
		}
		return null;
	}
	
	private static TreeItem findLicFieldTreeItem(String xpath, CriteriaType critType) throws UndefinedFieldException {
		IFieldTreeObject treeObj = findLicObjHelper(xpath, getContractData());
		if(treeObj == null) {
			throw new UndefinedFieldException("Couldn't locate license field " + xpath);
		}
		// License fields are always converted in EPISODE mode.
		return convertToTreeItem(treeObj, critType, UiCriteriaMode.EPISODE);
	}
	

	public static IFieldTreeObject findObject(UIFieldType fieldType, String sectionType, String xpath, UiCriteriaMode critMode) throws UndefinedFieldException {
		switch (fieldType) {
			case ASSET:
				return findMdmObject(sectionType, xpath);
			case PMM_TITLE:
				return findPmmTitleObject(xpath, critMode);
			case LICENSE:
				{
					IFieldTreeObject licObj = findLicObjHelper(xpath, getContractData());
					if(licObj == null) {
						throw new UndefinedFieldException("Couldn't locate license field " + xpath);
					}
					return licObj;
				}
			case ENHANCEMENT:
				return findEnhancementObjHelper(xpath, Long.parseLong(sectionType));
			default:
				throw new RuntimeException("Unsupported fieldType " + fieldType);
		}
	}

	/**
	 * Returns the first field with the given name in the profile with the given id, or null when
	 * none is found.
	 */
	private static IFieldTreeObject findEnhancementObjHelper(String field,
			Long profileId) {
		for(UiSubscriptionProfile sp : subsProfiles) {
			if(sp.getProfileId().equals(profileId)) {
				for(UiSubscriptionFields subField : sp.getSubscriptionFields()) {
					if(subField.getField().equals(field)) {
						return subField;
					}
				}
			}
		}
		return null;
	}

	private static TreeItem findEnancementFieldTreeItem(String xpath, long profileId,
			CriteriaType critType) throws UndefinedFieldException {
		IFieldTreeObject treeObj = findEnhancementObjHelper(xpath,profileId);
		if(treeObj == null) {
			throw new UndefinedFieldException("Couldn't locate license field " + xpath);
		}
		TreeItem item = new TreeItem();
		item.setText(treeObj.getSimpleDisplayName());
		item.setUserObject(treeObj);
		if(treeObj instanceof UiSubscriptionProfile) {
			UiSubscriptionProfile profile = (UiSubscriptionProfile) treeObj;
			for(UiSubscriptionFields field : profile.getSubscriptionFields()) {
				TreeItem fieldItem = new TreeItem();
				fieldItem.setText(field.getSimpleDisplayName());
				fieldItem.setUserObject(field);
				item.addItem(fieldItem);
			}
		}
		return item;
	}


	/**
	 * Only items that pass the support filter are searched. Returns null when the field is not
	 * found, unlike findPmmTitleObject, which throws.
	 */
	public static TreeItem findPmmTitleField(String field, CriteriaType critType, UiCriteriaMode critMode) {
		List<TreeItem> fields = getPMMTitleItems(critType, critMode);
		for(TreeItem item : fields) {
			if(((IFieldTreeObject) item.getUserObject()).getField().equals(field)) {
				return item;
			}
		}
		return null;
	}
	
	public static PMMTitleTreeObject findPmmTitleObject(String field, UiCriteriaMode critMode) throws UndefinedFieldException {
		for(PMMTitleTreeObject obj : PMMFieldProvider.getPMMTreeObjects(critMode)) {
			if(obj.getField().equals(field)) {
				return obj;
			}
		}
		throw new UndefinedFieldException("Couldn't locate title field" + field);
	}

	public static TreeItem findMdmTreeItem(String sectionType, String xpath, CriteriaType critType, UiCriteriaMode critMode) throws UndefinedFieldException {
		IFieldTreeObject treeObj = findMdmObject(sectionType, xpath);
		return convertToTreeItem(treeObj, critType, critMode);
	}
	
	/**
	 * For an asset, only its own fields are rebuilt, not its child assets or file. Any other kind
	 * of tree object yields null.
	 */
	public static TreeItem convertToTreeItem(IFieldTreeObject treeObj, CriteriaType critType, UiCriteriaMode critMode) {
		if(treeObj instanceof AssetTreeObject) {
			TreeItem item = new TreeItem(treeObj.getSimpleDisplayName());
			item.setUserObject(treeObj);
			List<UIFieldDefinition> fields = ((AssetTreeObject) treeObj).getAssetDefinition().getRootFieldDefinition().getChildren();
			List<TreeItem> childItems = traverseFields(fields, critType, critMode, false, null);
			for(TreeItem childItem : childItems) {
				item.addItem(childItem);
			}
			return item;
		} else if(treeObj instanceof AssetFieldTreeObject) {
			String fileAssetPath = null;
			UIFieldDefinition def = ((AssetFieldTreeObject) treeObj).getFieldDefinition();
			// An asset type ending in "/FILE" marks a field that belongs to a file, so it is
			// rebuilt with the file path.
			if(treeObj.getAssetType().endsWith("/FILE")) {
				fileAssetPath = treeObj.getAssetType();
			}
			List<UIFieldDefinition> fields = Arrays.asList(def);
			// get(0) throws IndexOutOfBoundsException when the field does not support the criteria
			// type and mode and traversal returns nothing.
			return traverseFields(fields, critType, critMode, false, fileAssetPath).get(0);
		} else if(treeObj instanceof AssetFileTreeObject) {
			return convertFileDef(((AssetFileTreeObject) treeObj).getFileDefinition(), critType, critMode);
		} else if(treeObj instanceof LicenseTreeObject) {
			UIFieldDefinition def = ((LicenseTreeObject) treeObj).getFieldDefinition();
			return traverseFields(Arrays.asList(def), critType, critMode, true, null).get(0);
		}
		
		return null;
	}

	/**
	 * sectionType is a "/"-separated chain of asset types starting at a root asset, such as "A/B".
	 * A "File" segment, in any case, switches to the file fields of the asset reached so far and
	 * ignores any later segments. An empty xpath returns the asset itself.
	 */
	public static IFieldTreeObject findMdmObject(String sectionType, String xpath) throws UndefinedFieldException {
		Collection<UIAssetDefinition> roots = spec;
		String[] assetTypes = sectionType.split("/");
		UIAssetDefinition def = null;
		
		for(UIAssetDefinition root : roots) {
			if(root.getAssetType().equals(assetTypes[0])) {
				def = root;
				break;
			}
		}

		for(int i = 1; i < assetTypes.length; i++) {
			if(def == null) {
				throw new UndefinedFieldException("Couldn't locate asset path " + sectionType);
			}
			if(assetTypes[i].equalsIgnoreCase("File")) {
				return findFileFields(xpath, def.getFileDefinition());
			}
			if(!(def instanceof UIGroupAssetDefinition)) {
				throw new UndefinedFieldException("Couldn't locate asset path " + sectionType);
			}
			def = ((UIGroupAssetDefinition) def).getChildDefinition(assetTypes[i]);
		}

		if(xpath.isEmpty()) {
			return new AssetTreeObject(def);
		}
		IFieldTreeObject field = findField(xpath, def.getRootFieldDefinition());
		
		if(field == null) {
			throw new UndefinedFieldException("Couldn't locate xpath " + xpath);
		}
		return field;
	}
	
	private static IFieldTreeObject findFileFields(String xpath, UIAssetFileDefinition def) {
		if(xpath.isEmpty()) {
			return new AssetFileTreeObject(def);
		}
		
		for (UIAssetFileFieldDefinition field : def.getFieldDefinitions()) {
			UISimpleFieldDefinition fieldDef = field.getFieldDefinition();
			if(fieldDef.getXPath().equals(xpath)) {
				String assetPath = def.getParent().getPath() + "/FILE";
				return new AssetFieldTreeObject(fieldDef, "File", assetPath);
			}
		}
		// Unlike the other lookups, a missing file field throws a plain RuntimeException rather
		// than UndefinedFieldException.
		throw new RuntimeException("Couldn't locate xpath " + xpath);
	}

	private static IFieldTreeObject findField(String xpath, UIFieldDefinition fieldDef) {
		String[] xpathNodes = xpath.split("\\/");
		int index = 2; // skip the leading empty node and the root node
		for(UIFieldDefinition child : ((UIComplexFieldDefinition) fieldDef).getChildren()) {
			IFieldTreeObject result = findField(xpathNodes, index, child);
			if(result != null) {
				return result;
			}
		}
		
		return null;
	}

	private static IFieldTreeObject findField(String[] xpathNodes, int index, UIFieldDefinition fieldDef) {
		// A leading "@" is stripped so attribute nodes compare against plain field names.
		String fieldName = xpathNodes[index].startsWith("@") ? xpathNodes[index].substring(1) : xpathNodes[index];
		// A field matches only when the last xpath node is reached. A name match earlier descends
		// only into complex fields.
		if(fieldDef.getName().equals(fieldName) && (index + 1) == xpathNodes.length) {
			return new AssetFieldTreeObject(fieldDef);
		} else if((fieldDef instanceof UIComplexFieldDefinition) && fieldDef.getName().equals(fieldName)) {
			index++;
			for(UIFieldDefinition child : ((UIComplexFieldDefinition) fieldDef).getChildren()) {
				IFieldTreeObject result = findField(xpathNodes, index, child);
				if(result != null) {
					return result;
				}
			}
		}
		return null;
	}
	
	/**
	 * Deep copy of the item structure. Only the children also get their title copied, and user
	 * objects are shared, not copied.
	 */
	public static TreeItem clone(TreeItem item) {
		TreeItem newOne = new TreeItem(item.getText());
		newOne.setUserObject(item.getUserObject());
		clone(newOne, item);
		return newOne;
	}
	
	private static void clone(TreeItem newOne, TreeItem oldOne) {
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			TreeItem newChild = new TreeItem();
			newChild.setText(oldChild.getText());
			newChild.setTitle(oldChild.getTitle());
			
			// shares the user object of the old item
			newChild.setUserObject(oldChild.getUserObject());
			newOne.addItem(newChild);
			if(oldChild.getChildCount() > 0) {
				clone(newChild, oldChild);
			}
		}
	}
	

	/**
	 * Copies only the children whose asset type equals the root's. A child of another type is
	 * dropped together with its whole subtree. Every user object must be an IFieldTreeObject.
	 */
	public static TreeItem cloneRootAssetType(TreeItem item) {
		TreeItem newOne = new TreeItem(item.getText());
		newOne.setUserObject(item.getUserObject());
		cloneRootAssetType(newOne, item, ((IFieldTreeObject) item.getUserObject()).getAssetType());
		return newOne;
	}
	
	private static void cloneRootAssetType(TreeItem newOne, TreeItem oldOne, String rootAssetType) {
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			if(((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				
				// shares the user object of the old item
				newChild.setUserObject(oldChild.getUserObject());
				newOne.addItem(newChild);
				if(oldChild.getChildCount() > 0) {
					cloneRootAssetType(newChild, oldChild, rootAssetType);
				}
			}
		}
	}
	
	/**
	 * The root text is the full display name, not the item text. Every copied user object is
	 * wrapped in a MatchedItemTreeObj paired with the root object, and the root is paired with
	 * itself.
	 */
	public static TreeItem cloneMatchedItemRootAssetType(TreeItem item) {
		TreeItem newOne = new TreeItem(((IFieldTreeObject) item.getUserObject()).getFullDisplayName());
		newOne.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) item.getUserObject(), (IFieldTreeObject) item.getUserObject()));
		cloneMatchedItemRootAssetType(newOne, item, (IFieldTreeObject) item.getUserObject(), ((IFieldTreeObject) item.getUserObject()).getAssetType());
		return newOne;
	}
	
	private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType) {
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			if(((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				
				newChild.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) oldChild.getUserObject(), root));
				newOne.addItem(newChild);
				if(oldChild.getChildCount() > 0) {
					cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType);
				}
			}
		}
	}
}
