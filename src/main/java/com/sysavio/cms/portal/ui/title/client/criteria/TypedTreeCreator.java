package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.ArrayList;
import java.util.List;

/*
 * Builds trees for various types of operations using the same base spec tree
 */
public class TypedTreeCreator {



    /**
     * The item of the node with the items of its children that are kept. A node is kept when it
     * supports the criteria type and has a valid data type, or keeps children; otherwise null.
     */
    private static TreeItem convertToTreeItem(IFieldTreeObject treeObj, CriteriaType critType, UiCriteriaMode critMode,
            UIDataType dataType, boolean includeString){

        TreeItem item = new TreeItem(SafeHtmlUtils.fromString(treeObj.getSimpleDisplayName()));
        item.setTitle(treeObj.getExtendedDisplayName());
        item.setUserObject(treeObj);
        for(IFieldTreeObject child : treeObj.getChildren()){
            TreeItem childItem = convertToTreeItem(child, critType, critMode, dataType, includeString);
            if(childItem != null)
                item.addItem(childItem);
        }

        if(item.getChildCount() == 0 && !(treeObj.supportsCriteriaType(critType, critMode)
                && validDataType(dataType, treeObj.getDataType(), includeString)))
            return null;

        return item;

    }


    /**
     * Order here is display order: asset trees, then contract fields only for users with
     * ContractManager_View, then PMM title fields.
     */
    public static List<TreeItem> getTreeItems(CriteriaType critType, UiCriteriaMode critMode, UIDataType dataType, boolean includeString){

        List<TreeItem> items = new ArrayList<TreeItem>();

        for(IFieldTreeObject treeObj : TreeCreator.getSpec()){
            TreeItem asset = convertToTreeItem(treeObj, critType, critMode, dataType, includeString);
            if(asset != null)
                items.add(asset);
        }

        if(TreeCreator.getContractData() != null && ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_View"})){
            TreeItem contract = convertToTreeItem(TreeCreator.getContractData(), critType, critMode, dataType, includeString);
            if(contract != null)
                items.add(contract);
        }

        items.addAll(getPMMTitleItems(critType, dataType, critMode));

        return items;

    }


    /**
     * Support is tested against EPISODE whatever mode was passed; critMode only picks which
     * objects are fetched. Data types must be equal, so includeString has no effect here.
     */
    private static List<TreeItem> getPMMTitleItems(CriteriaType critType, UIDataType dataType, UiCriteriaMode critMode){

        List<TreeItem> items = new ArrayList<TreeItem>();

        for(PMMTitleTreeObject treeObj : PMMFieldProvider.getPMMTreeObjects(critMode)){
            if(treeObj.supportsCriteriaType(critType, UiCriteriaMode.EPISODE)){
                if(treeObj.getDataType().equals(dataType)){
                    TreeItem item = new TreeItem(SafeHtmlUtils.fromString(treeObj.getSimpleDisplayName()));
                    item.setUserObject(treeObj);
                    items.add(item);
                }
            }

        }

        return items;

    }


    /*
     * Clones the item as a matched item root, keeping only descendants of the same asset type
     */

    public static TreeItem cloneMatchedItemRootAssetType(TreeItem item, UIDataType dataType, boolean includeString){

        // The item's user object must be an IFieldTreeObject. The clone wraps it as its own
        // matched root.
        IFieldTreeObject fieldObj = (IFieldTreeObject)item.getUserObject();

        TreeItem newOne = new TreeItem(SafeHtmlUtils.fromString(fieldObj.getFullDisplayName()));
        newOne.setUserObject(new MatchedItemTreeObj(fieldObj, fieldObj));

        // Only the caller's includeString applies to the root. Descendants are filtered with
        // includeString always true.
        cloneMatchedItemRootAssetType(newOne, item, fieldObj, fieldObj.getAssetType(), dataType);

        // an item without a data type is kept only when it has matching children
        if (fieldObj.getDataType() == null && newOne.getChildCount() > 0 || validDataType(dataType, fieldObj.getDataType(), includeString)){
			// && binds before ||, so a root with a data type is kept on validDataType alone,
			// whatever its children.
			return newOne;

        }
        return null;

    }


    /**
     * Copies only children of the root's asset type; a child of another type is skipped with its
     * whole subtree. A copy is kept when it is an asset field of a valid data type, with strings
     * always accepted, or when it kept children of its own.
     */
    private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType, UIDataType dataType){

        for(int itemIx = 0; itemIx < oldOne.getChildCount(); itemIx++){
            TreeItem oldChild = oldOne.getChild(itemIx);

            if(((IFieldTreeObject)oldChild.getUserObject()).getAssetType().equals(rootAssetType)){
                IFieldTreeObject usrObj = (IFieldTreeObject)oldChild.getUserObject();
                TreeItem newChild = new TreeItem();
                newChild.setText(oldChild.getText());
                newChild.setTitle(oldChild.getTitle());
                newChild.setUserObject(new MatchedItemTreeObj(usrObj, root));

                // Descendants are cloned first so the keep test below can count them.
                if(oldChild.getChildCount() > 0)
                    cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType, dataType);

                if ((usrObj instanceof AssetFieldTreeObject) && usrObj.getDataType() != null && validDataType(dataType, usrObj.getDataType(), true)
                        || newChild.getChildCount() > 0)
					newOne.addItem(newChild);


            }
        }


    }

    /**
     *
     * A valid datatype is when the field's dataype is the same as the base dataype.
     * When includeString is set, a string field is always valid.
     *
     * @param baseDataType the data type to match
     * @param fieldDataType the field's data type
     * @param includeString whether string fields are always accepted
     * @return true if the field's data type is valid
     */
    public static boolean validDataType(UIDataType baseDataType, UIDataType fieldDataType, boolean includeString){

        // A field without a data type never matches, even with includeString set.
        if(fieldDataType == null)
            return false;
        else{
            if(includeString && fieldDataType.getDataTypeName().equals("string"))
                return true;

            // Only the six names listed are compared; any other base name yields false even when
            // both names are equal. baseDataType is dereferenced here, so it must be non-null
            // unless the string shortcut returned first. Example: base integer, field string,
            // includeString true gives true; base float, field integer gives false.
            if(baseDataType.getDataTypeName().equals("string"))
                return fieldDataType.getDataTypeName().equals("string");
            else if(baseDataType.getDataTypeName().equals("integer"))
                return fieldDataType.getDataTypeName().equals("integer");
            else if(baseDataType.getDataTypeName().equals("float"))
                return fieldDataType.getDataTypeName().equals("float");
            else if(baseDataType.getDataTypeName().equals("boolean"))
                return fieldDataType.getDataTypeName().equals("boolean");
            else if(baseDataType.getDataTypeName().equals("date"))
                return fieldDataType.getDataTypeName().equals("date");
            else if(baseDataType.getDataTypeName().equals("time"))
                return fieldDataType.getDataTypeName().equals("time");
        }

        return false;
    }








}
