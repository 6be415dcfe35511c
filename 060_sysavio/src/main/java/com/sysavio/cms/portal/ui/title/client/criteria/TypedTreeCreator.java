package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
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
import java.util.List;

/*
 * Builds trees for various types of operations using the same base spec tree
 */
public class TypedTreeCreator {



    /**
     * Turns field definitions into tree items for one criteria type and mode. Simple fields need
     * both criteria support and a matching data type. Complex fields appear when they keep
     * children or support the criteria themselves.
     */
    private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final CriteriaType critType, final UiCriteriaMode critMode,
            final UIFieldDataType dataType, final boolean includeString, final boolean isContractData){

        final List<TreeItem> items = new ArrayList<TreeItem>();


        for(UIFieldDefinition fieldDefn : fields){
            fieldDefn.accept(new IUIFieldDefinitionVisitor(){

                @Override
                public void visit(UIComplexFieldDefinition fieldDef) {

                    // Children are built first, since whether and how this field shows depends on
                    // what they produce.
                    List<TreeItem> children = traverseFields(fieldDef.getChildren(), critType, critMode, dataType, includeString, isContractData);
                    //if there is only 1 child, then just grab that guy because we don't want to sully the menu just to combine one entity
                    //deals with non contiguous list like CustomAssets where there are different tiers... we don't want those displayed at all so we pass them upwards
                    if(!fieldDef.isArtificial()){

                        IFieldTreeObject usrObj;

                        if(isContractData)
                            usrObj = new LicenseTreeObject(fieldDef);
                        else
                            usrObj = new AssetFieldTreeObject(fieldDef);

                        if(children.size() == 1 && !fieldDef.getXPath().equals("/Fields/CustomFields") && !isContractData) {     //for customfields we have to make the parent show... need to improve this great big rats nest
                            items.add(children.get(0));
                        }
                        //either have a child or this parent is a simple type (denoted by it not having any children) and it supports the criteria type
                        else if(children.size() > 0 || usrObj.supportsCriteriaType(critType, critMode)){

                            // A complex field's own data type is not checked, so one with no
                            // children is added whenever it supports the criteria type.
                            TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
                            item.setUserObject(usrObj);

                            for(TreeItem cItem : children){
                                item.addItem(cItem);
                            }
                            items.add(item);
                        }

                    }
                    else{

                        // Artificial fields never get an item of their own. Their children move up
                        // to this level in order, and an empty result adds nothing.
                        if(children.size() > 0){
                            for(TreeItem item : children){
                                items.add(item);
                            }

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

                private void visitSimpleDefinition(UISimpleFieldDefinition fieldDef){


                    IFieldTreeObject usrObj;

                    if(isContractData)
                        usrObj = new LicenseTreeObject(fieldDef);
                    else
                        usrObj = new AssetFieldTreeObject(fieldDef);

                    if(usrObj.supportsCriteriaType(critType, critMode)){
                        if(validDataType(dataType, usrObj.getDataType(), includeString)){
                            TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
                            item.setUserObject(usrObj);
                            items.add(item);
                        }
                    }
                }

            });

        }


        return items;
    }



    /**
     * Builds one asset node with its fields first, then any child assets. Returns null when
     * nothing below survived and the asset itself does not support the criteria; callers drop
     * nulls.
     */
    private static TreeItem traverseAssets(UIAssetDefinition assetDefn, CriteriaType critType, UiCriteriaMode critMode, UIFieldDataType dataType,
            boolean includeString){

        AssetTreeObject treeObject = new AssetTreeObject(assetDefn);
        TreeItem item = new TreeItem(treeObject.getSimpleDisplayName());
        item.setUserObject(treeObject);

        // Asset fields are never contract data, so they always get AssetFieldTreeObject.
        List<TreeItem> children = traverseFields(assetDefn.getRootFieldDefinition().getChildren(), critType, critMode, dataType, includeString, false);

        for(TreeItem child: children){
            item.addItem(child);
        }

        //grab assets as well
        if(assetDefn instanceof UIGroupAssetDefinition){
            UIGroupAssetDefinition groupAssetDefn = (UIGroupAssetDefinition)assetDefn;
            for(UIAssetDefinition childAssetDef : groupAssetDefn.getChildren()){
                TreeItem childAsset = traverseAssets(childAssetDef,critType, critMode, dataType, includeString);
                if(childAsset != null)
                    item.addItem(childAsset);
            }
        }

        if(item.getChildCount() == 0 && !treeObject.supportsCriteriaType(critType, critMode))
            return null;

        return item;

    }


    /**
     * Order here is display order: asset trees, then contract fields only for users with
     * ContractManager_View, then PMM title fields.
     */
    public static List<TreeItem> getTreeItems(CriteriaType critType, UiCriteriaMode critMode, UIFieldDataType dataType, boolean includeString){

        List<TreeItem> items = getMdmTreeItems(critType, critMode, dataType, includeString);

        if(ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_View"})){
            items.addAll(getContractTreeItem(critType, critMode, TreeCreator.getContractData(), dataType, includeString));
        }

        items.addAll(getPMMTitleItems(critType, dataType, critMode));

        return items;

    }


    private static List<TreeItem> getContractTreeItem(CriteriaType critType, UiCriteriaMode critMode, UIFieldDefinition def, UIFieldDataType dataType, boolean includeString){

        return traverseFields(Arrays.asList(def), critType, critMode, dataType, includeString, true);

    }

    private static List<TreeItem> getMdmTreeItems(CriteriaType critType, UiCriteriaMode critMode, UIFieldDataType dataType, boolean includeString){

        List<TreeItem> items = new ArrayList<TreeItem>();

        for(UIAssetDefinition assetDefn : TreeCreator.getSpec()){

            TreeItem asset = traverseAssets(assetDefn, critType, critMode, dataType, includeString);
            if(asset != null)
                items.add(asset);

        }

        return items;

    }


    /**
     * Support is tested against EPISODE whatever mode was passed; critMode only picks which
     * objects are fetched. Data types must be equal, so includeString has no effect here.
     */
    private static List<TreeItem> getPMMTitleItems(CriteriaType critType, UIFieldDataType dataType, UiCriteriaMode critMode){

        List<TreeItem> items = new ArrayList<TreeItem>();

        for(PMMTitleTreeObject treeObj : PMMFieldProvider.getPMMTreeObjects(critMode)){
            if(treeObj.supportsCriteriaType(critType, UiCriteriaMode.EPISODE)){
                if(treeObj.getDataType().equals(dataType)){
                    TreeItem item = new TreeItem(treeObj.getSimpleDisplayName());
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

    public static TreeItem cloneMatchedItemRootAssetType(TreeItem item, UIFieldDataType dataType, boolean includeString){

        // The item's user object must be an IFieldTreeObject. The clone wraps it as its own
        // matched root.
        IFieldTreeObject fieldObj = (IFieldTreeObject)item.getUserObject();

        TreeItem newOne = new TreeItem(fieldObj.getFullDisplayName());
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
    private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType, UIFieldDataType dataType){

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
    public static boolean validDataType(UIFieldDataType baseDataType, UIFieldDataType fieldDataType, boolean includeString){

        // A field without a data type never matches, even with includeString set.
        if(fieldDataType == null)
            return false;
        else{
            if(includeString && fieldDataType.getName().equals("string"))
                return true;

            // Only the six names listed are compared; any other base name yields false even when
            // both names are equal. baseDataType is dereferenced here, so it must be non-null
            // unless the string shortcut returned first. Example: base integer, field string,
            // includeString true gives true; base float, field integer gives false.
            if(baseDataType.getName().equals("string"))
                return fieldDataType.getName().equals("string");
            else if(baseDataType.getName().equals("integer"))
                return fieldDataType.getName().equals("integer");
            else if(baseDataType.getName().equals("float"))
                return fieldDataType.getName().equals("float");
            else if(baseDataType.getName().equals("boolean"))
                return fieldDataType.getName().equals("boolean");
            else if(baseDataType.getName().equals("date"))
                return fieldDataType.getName().equals("date");
            else if(baseDataType.getName().equals("time"))
                return fieldDataType.getName().equals("time");
        }

        return false;
    }








}
