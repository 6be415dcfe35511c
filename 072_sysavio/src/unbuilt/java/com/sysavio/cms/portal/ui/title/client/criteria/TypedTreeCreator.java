package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the same asset and field trees as TreeCreator, but simple fields must also have a data
 * type accepted by validDataType for the requested type.
 */
public class TypedTreeCreator {
	/**
     * Iterate across a list of field definitions and return them as a list
     * @param fields A list of UIFieldDefinition objects this will iterate over
     * @param critType Only return fields that support this criteria type
     * @return a list of all the TreeItems constructed from the current field collection
     */
    private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final CriteriaType critType, final UIFieldDataType dataType) {
        final List<TreeItem> items = new ArrayList<TreeItem>();
        for (UIFieldDefinition fieldDefn : fields) {
            final UIFieldDefinition vfieldDefn = fieldDefn;
            vfieldDefn.accept(new IUIFieldDefinitionVisitor() {
                @Override
                public void visit(UIComplexFieldDefinition fieldDef) {
                    List<TreeItem> children = traverseFields(fieldDef.getChildren(), critType, dataType);
                    if (!fieldDef.isArtificial()) {
                        AssetFieldTreeObject usrObj = new AssetFieldTreeObject(fieldDef);
                        // Same collapse rule as TreeCreator: a single surviving child replaces its
                        // non-artificial complex parent.
                        if (children.size() == 1) {
                            items.add(children.get(0));
                        } else if (children.size() > 0 || usrObj.supportsCriteriaType(critType)) {
                            TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
                            item.setUserObject(usrObj);
                            for (TreeItem cItem : children) {
                                item.addItem(cItem);
                            }

                            items.add(item);
                        }
                    } else if (children.size() > 0) {
                        for (TreeItem item : children) {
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

                private void visitSimpleDefinition(UISimpleFieldDefinition fieldDef) {
                    AssetFieldTreeObject usrObj = new AssetFieldTreeObject(fieldDef);
                    // Both checks must pass. A field that supports the criteria type but has an
                    // incompatible or null data type is left out.
                    if (usrObj.supportsCriteriaType(critType) && validDataType(dataType, usrObj.getDataType())) {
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
     * Return a TreeItem with the children assigned, recurse down calling traverseFields under this asset and any child assets
     * @param assetDefn the current asset definition we're looking through
     * @param critType The Criteria Type of the tree we are building
     * @return the TreeItem for this asset, or null if it has no children and does not support the criteria type
     */
    private static TreeItem traverseAssets(UIAssetDefinition assetDefn, CriteriaType critType, UIFieldDataType dataType) {
        boolean supportsActions = assetDefn.getParentDefinition() != null;

        AssetTreeObject treeObject = new AssetTreeObject(assetDefn, supportsActions);
        TreeItem item = new TreeItem(treeObject.getSimpleDisplayName());
        item.setUserObject(treeObject);

        //get all the children nested up under this TreeItem
        List<TreeItem> children = traverseFields(assetDefn.getRootFieldDefinition().getChildren(), critType, dataType);
        for (TreeItem child : children) {
            item.addItem(child);
        }

        //traverse the children
        if (assetDefn instanceof UIGroupAssetDefinition) {
            UIGroupAssetDefinition groupAssetDefn = (UIGroupAssetDefinition) assetDefn;
            for (UIAssetDefinition childAssetDef : groupAssetDefn.getChildren()) {
                TreeItem childAsset = traverseAssets(childAssetDef, critType, dataType);
                if (null != childAsset) {
                    item.addItem(childAsset);
                }
            }
        }

        //if we have children, or are a valid field then include it
        if (item.getChildCount() == 0 && !treeObject.supportsCriteriaType(critType)) {
            return null;
        } else {
            return item;
        }
    }
    
    /**
     * Build a complete field tree from the specificaiton provided
     * @param spec The current asset specification that will be converted into a tree
     * @param critType only return items that support the given criteria type
     * @return A list of TreeItem objects representing the asset specification
     */
    public static List<TreeItem> getMdmTreeItems(UIAssetSpecification spec, CriteriaType critType, UIFieldDataType dataType) {
        List<TreeItem> items = new ArrayList<TreeItem>();

        for (UIAssetDefinition assetDefn : spec.getAssetDefinitions()) {
            TreeItem asset = traverseAssets(assetDefn, critType, dataType);
            if (null != asset) {
                items.add(asset);
            }
        }

        return items;
    }
    
    
    /**
     * Clones the item, keeping only children of the root asset type that match the data type
     * @param item
     * @param dataType
     * @return the cloned item, or null if neither it nor any of its children match the data type
     */
    public static TreeItem cloneMatchedItemRootAssetType(TreeItem item, UIFieldDataType dataType){
    	IFieldTreeObject fieldObj = ((IFieldTreeObject)item.getUserObject());
    	TreeItem newOne = new TreeItem(fieldObj.getFullDisplayName());
    	newOne.setUserObject(new MatchedItemTreeObj(fieldObj,fieldObj));
    	String rootAssetType = ((IFieldTreeObject)item.getUserObject()).getAssetType();

    	cloneMatchedItemRootAssetType(newOne, item, fieldObj, rootAssetType, dataType);
    	
    	// Since && binds before ||, this reads as (null data type and at least one surviving
    	// child) or a compatible data type. A container is kept only when something under it
    	// survived, while a compatible field is kept even with no children.
    	if (fieldObj.getDataType() == null && newOne.getChildCount() > 0 || validDataType(dataType, fieldObj.getDataType())) {
    		return newOne;
    	}
    	return null;
    }
    
    /**
     * Re-creates the children of the old one whose asset type matches the root asset type; a child is kept
     * if it is a field of a matching data type or still has children after filtering
     * @param newOne
     * @param oldOne
     * @param root
     * @param rootAssetType
     * @param dataType
     */
    private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType, UIFieldDataType dataType) {
		for (int i = 0; i < oldOne.getChildCount(); i++) {

			TreeItem oldChild = oldOne.getChild(i);
			
			if (((IFieldTreeObject)oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				IFieldTreeObject usrObj = (IFieldTreeObject)oldChild.getUserObject();
				TreeItem newChild = new TreeItem();

				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				newChild.setUserObject(new MatchedItemTreeObj(usrObj,root));
				
				// The recursion runs before the keep test below so that surviving descendants
				// count toward keeping this child.
				if (oldChild.getChildCount() > 0) {
					cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType, dataType);
				}
								
				// Again && binds first. A node is kept if it is a field with a non-null,
				// compatible data type, or if it still has children after filtering. Asset nodes
				// with nothing left under them are dropped.
				if ((usrObj instanceof AssetFieldTreeObject) && (usrObj.getDataType() != null) && validDataType(dataType, usrObj.getDataType()) || newChild.getChildCount() > 0) {
					newOne.addItem(newChild);
				}
			}
		}
	}
    
    /**
     * A field matches a string base type only if it is a string; for the other base types
     * it matches if it has the same type or is a string.
     */
    public static boolean validDataType(UIFieldDataType baseDataType, UIFieldDataType fieldDataType) {
    	// A field with no data type never matches.
    	if (fieldDataType == null) {
    		return false;
    	}
    	// baseDataType must be non-null. A string base accepts only string fields. Every other
    	// known base accepts its own type or string, so an integer base accepts an integer or
    	// string field, while a string base rejects an integer field. Any other base name matches
    	// nothing.
    	if (baseDataType.getName().equals("string")) {
    		return fieldDataType.getName().equals("string");
    	} else if (baseDataType.getName().equals("integer")) {
    		return fieldDataType.getName().equals("integer") || fieldDataType.getName().equals("string");
    	} else if (baseDataType.getName().equals("float")) {
    		return fieldDataType.getName().equals("float") || fieldDataType.getName().equals("string");
    	} else if (baseDataType.getName().equals("boolean")) {
    		return fieldDataType.getName().equals("boolean") || fieldDataType.getName().equals("string");
    	} else if (baseDataType.getName().equals("date")) {
    		return fieldDataType.getName().equals("date") || fieldDataType.getName().equals("string");
    	} else if (baseDataType.getName().equals("time")) {
    		return fieldDataType.getName().equals("time") || fieldDataType.getName().equals("string");
    	}
    	
    	return false;
    }

}
