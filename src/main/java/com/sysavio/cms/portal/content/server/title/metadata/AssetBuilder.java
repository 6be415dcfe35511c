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

/**
 * 
 * Builds a domain asset from a UI title asset.
 *
 */
class AssetBuilder implements IUIAssetVisitor {
    
    /**
     * Holds the result of the last visit; build() reads and clears it, so one instance handles one
     * build at a time.
     */
    private transient Asset builtAsset = null;
    
    /**
     * Constructor
     */
    public AssetBuilder() {
    }
    
    /**
     * Constructs a domain asset from a UI asset
     * @param uiAsset
     * @return
     */
    public Asset build(UIAsset uiAsset) {
        // The visit callback stores its result in builtAsset rather than returning it.
        uiAsset.accept(this);
        return getBuiltAsset();
    }
    
    /**
     * Gets the built asset and clears it.
     * @return
     */
    private Asset getBuiltAsset() {
        // Clearing the slot means a visit that sets nothing gives null here, not the asset from an
        // earlier build.
        Asset asset = builtAsset;
        builtAsset = null;
        return asset;
    }
    
    /**
     * Builds an asset group. {@ inheritDoc}
     */
    public void visit(UIGroupAsset uiGroup) {
        Group group = new Group();
        group.setSeriesDocumentId(uiGroup.getSeriesDocumentId());
        group.setSeasonAssetId(uiGroup.getSeasonAssetId());
        copyProperties(uiGroup, group);
        group.setType(uiGroup.getAssetType());
        
        // Each child build clears builtAsset, so the group is only assigned after this loop;
        // assigning it earlier would let a child overwrite it.
        for (UIAsset uiChildAsset : uiGroup.getChildren().getAll()) {
            Asset childAsset = build(uiChildAsset);
            group.addChild(childAsset);
        }
        
        builtAsset = group;
    }

    /**
     * {@ inheritDoc}
     */
    public void visit(UIItemAsset uiItem) {
        // Movie and Preview are groups of the asset store, as the Binder reads them back.
        String type = uiItem.getAssetType();
        if (Group.GroupType.MOVIE.name().equals(type) || Group.GroupType.PREVIEW.name().equals(type)) {
            Group group = new Group();
            copyProperties(uiItem, group);
            group.setType(type);
            builtAsset = group;
            return;
        }
        Item item = new Item();
        copyProperties(uiItem, item);
        item.setType(uiItem.getAssetType());
        builtAsset = item;
    }
    
    /**
     * Copies properties from the UI asset and setting them into the domain asset
     * @param uiAsset
     * @param asset
     */
    private void copyProperties(UIAsset uiAsset, Asset asset) {
        // A null UI id is not copied, which leaves the id a new domain object starts with.
        if (uiAsset.getId() != null) {
            asset.setId(uiAsset.getId());
        }
        
        asset.setOriginalAssetID(uiAsset.getOriginalAssetId());
        asset.setOriginalRevisionNumber(uiAsset.getOriginalAssetRevision());
        asset.setState(getAssetState(uiAsset));
        
        buildFields(uiAsset, asset);
        
        buildFiles(uiAsset, asset);
    }
    
    /**
     * Builds the fields on the domain asset based on the UI asset's fields.
     * @param uiAsset
     * @param asset
     */
    private void buildFields(UIAsset uiAsset, Asset asset) {
        FieldTreeBuilder builder = new FieldTreeBuilder();
        FieldTree fieldTree = builder.build(uiAsset);
        asset.setFieldTree(fieldTree);
    }
    
    /**
     * Adds a hierarchical structure of files to the asset that are built from the UI asset
     * @param uiAsset
     * @param asset
     */
    private void buildFiles(UIAsset uiAsset, Asset asset) {
        // Build a map of child to parent file relationship
        Map<UIAssetFile, UIAssetFile> childParentRelationship = new HashMap<UIAssetFile, UIAssetFile>();
        // getFiles() is flat and includes nested files; a null parent marks a file that hangs
        // directly off the asset.
        for (UIAssetFile uiFile : uiAsset.getFiles()) {
            UIAssetFile parentUiFile = uiFile.getParentFile();
            childParentRelationship.put(uiFile, parentUiFile);
        }
        
        // Build a map of UI file to domain file
        Map<UIAssetFile, File> fileMap = new HashMap<UIAssetFile, File>();
        for (UIAssetFile uiFile : uiAsset.getFiles()) {
            File file = new File();
            
            Long fileId = uiFile.getId();
            // The display id is the absolute value, so both -5 and 5 display as "5".
            file.setDisplayId(fileId == null ? null : String.valueOf(Math.abs(fileId)));
                        
            // Only ids of 0 or more become the domain id; negative ids such as -3 are kept only as
            // the display id.
            if (uiFile.getId() != null && uiFile.getId()  > -1) {
                file.setId(uiFile.getId());
            }
            
            file.setState(getAssetState(uiFile));
            
            FieldTreeBuilder builder = new FieldTreeBuilder();
            for (UIAssetFileField uiField : uiFile.getFields().values()) {
                FieldTreeNode treeNode = builder.build(uiField);
                // Set the ttv xpath from the UI field name, since the UI field def doesn't carry it.
                if (treeNode != null && treeNode.getField() != null) {
                    treeNode.getField().setTtvXPath(uiField.getField().getName());
                    file.addField(treeNode.getField());
                }
            }
            
            fileMap.put(uiFile, file);
        }
        
        //Add the files to the asset in the correct hierarchy.
        for (UIAssetFile uiFile : childParentRelationship.keySet()) {
            UIAssetFile uiParentFile = childParentRelationship.get(uiFile);
            File file = fileMap.get(uiFile);
            
            if (uiParentFile != null) {
                // The parent must itself be in uiAsset.getFiles(); otherwise get returns null and
                // addChild throws a NullPointerException.
                File parentFile = fileMap.get(uiParentFile);
                parentFile.addChild(file);
            } else {
                asset.addChild(file);
            }
        }
    }
    
    /**
     * Gets the domain state for the specified UI asset.
     * @param asset
     * @return
     */
    private AssetState getAssetState(UIAsset asset) {
        return asset.isActive() ? AssetState.ACTIVE : AssetState.INACTIVE;
    }
    /**
     * Gets the domain state for the specified UI asset file.
     * @param assetFile
     * @return
     */
    private AssetState getAssetState(UIAssetFile assetFile) {
        return assetFile.isActive() ? AssetState.ACTIVE : AssetState.INACTIVE;
    }

}
