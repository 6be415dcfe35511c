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
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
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
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * Builds a UI title asset from a domain asset.
 * 
 *
 */
class UIAssetBuilder {
    
    private static final Logger logger = Logger.getLogger(UIAssetBuilder.class);
    
	/**
	 * Data types keyed by name, loaded once per builder and looked up for every field.
	 */
	private final Map<String, UIFieldDataType> dataTypes;
	/**
	 * Set only for the length of the public build call, so copyProperties can reach it at every
	 * nesting level.
	 */
	private transient Map<Long, TitleAssetResource> thumbnailMap;
	
    private AssetUtil assetUtil = new AssetUtil();
	
	/**
	 * Constructor
	 */
	public UIAssetBuilder() {
        dataTypes = new UIFieldDataTypeProvider().getAll();
	}

	/**
	 * Constructs a UI asset from the specified domain asset.
	 * @param asset, the domain asset.
	 * @param thumbnailMap, a map of asset IDs and thumbnails.
	 * @return
	 */
	public UIAsset build(Asset asset, Map<Long, TitleAssetResource> thumbnailMap) {
	    this.thumbnailMap = thumbnailMap;
	    UIAsset uiAsset = build(asset);
	    this.thumbnailMap = null;
	    return uiAsset;
	}
	
	/**
	 * Constructs a UI asset from the specified domain asset.
	 * @param asset
	 * @return
	 */
	private UIAsset build(Asset asset) {
        UIAsset uiAsset = null;
        
        // If its a fake wrapper, just unwrap it before we build ui models.
        asset = assetUtil.unWrap(asset);
        
		// Exact class match: subclasses of Group or Item go to the else branch, and build returns
		// null.
		if (asset.getClass().equals(Group.class)) {
		    uiAsset = buildGroup(Group.class.cast(asset));
		} else if (asset.getClass().equals(Item.class)) {
		    uiAsset = buildItem(Item.class.cast(asset));
		} else {
		    logger.debug("Ignoring asset subclass: " + asset.getClass().getName() + " when building UI Asset.");
		}
		return uiAsset;
	}
	
	/**
	 * Builds a group UI asset from the specified domain asset.
	 * @param group The domain asset
	 * @return
	 */
	private UIGroupAsset buildGroup(Group group) {
	    UIGroupAsset uiGroup = new UIGroupAsset();
        uiGroup.setSeriesDocumentId(group.getSeriesDocumentId());
        uiGroup.setSeasonAssetId(group.getSeasonAssetId());
        copyProperties(group, uiGroup);
        uiGroup.setAssetType(group.getType());
        for (Relation relation : group.getRelations()) {
            // Only parent-child relations yield children; file children are built by buildFiles as
            // part of their parent.
            if (ParentChildRelation.class.isInstance(relation)) {
            	Asset child = assetUtil.unWrap(relation.getTargetAsset());
            	// Do not build a UI asset from the child relations that are files. 
            	// Those get built from the parent asset
            	if (! (child instanceof File)) {
            		uiGroup.addChild(build(child));
            	}
            }
        }
        return uiGroup;
	}
	
	/**
	 * Builds an item UI asset from the specified domain asset.
	 * @param item
	 * @return
	 */
	private UIItemAsset buildItem(Item item) {
		UIItemAsset uiItem = new UIItemAsset();
        copyProperties(item, uiItem);
        uiItem.setAssetType(item.getType());
        return uiItem;
	}
	
	/**
	 * Copies properties from the domain asset to the UI asset.
	 * @param asset
	 * @param uiAsset
	 */
	private void copyProperties(Asset asset, UIAsset uiAsset) {
        uiAsset.setId(asset.getId());
        uiAsset.setOriginalAssetId(asset.getOriginalAssetID());
        uiAsset.setOriginalAssetRevision(asset.getOriginalRevisionNumber());
        uiAsset.setActive(AssetState.ACTIVE.equals(asset.getState()));
        // Looked up by asset id; a null map means no asset has a thumbnail.
        boolean hasThumbnail = thumbnailMap != null ? thumbnailMap.containsKey(asset.getId()) : false;
        uiAsset.setThumbnailAvailable(hasThumbnail);
        
        buildFields(asset, uiAsset);
        // A null parent file marks top-level files.
        buildFiles(asset, uiAsset, null);
        
        // Sort the files by id
        Collections.sort(uiAsset.getFiles(), new Comparator<UIAssetFile>() {
            public int compare(UIAssetFile o1, UIAssetFile o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
	}
	
	/**
	 * Builds UI fields for the specified asset and copies them to a UI Asset
	 * @param asset
	 * @param uiAsset
	 */
	private void buildFields(Asset asset, UIAsset uiAsset) {
        // Only the root's children become UI fields, matching FieldTreeBuilder.build, which copies
        // only root children back.
        FieldTreeNode rootFieldTreeNode = asset.getFieldTree().getRootElement();
        UIComplexField uiRootField = uiAsset.getRootField();
        for (FieldTreeNode fieldTreeNode : rootFieldTreeNode.getChildren()) {
            UIField uiField = buildField(fieldTreeNode);
            uiRootField.addField(uiField);
        }
	}
	
	/**
	 * Builds a UI field from the specified field tree node.
	 * @param fieldNode
	 * @return
	 */
	private UIField buildField(FieldTreeNode fieldNode) {
	    UIField uiField = null;
	    
	    List<FieldTreeNode> childNodes = fieldNode.getChildren();
	    // A null child list is treated as no children.
	    int childCount = childNodes != null ? childNodes.size() : 0;
	    
	    boolean wrapField = false;
	    if (fieldNode.getField() != null) {
	        String xpath = fieldNode.getField().getTtvXPath();
	        // A field whose xpath maps to a type with children is wrapped in a complex field even
	        // when the node has no child nodes.
	        wrapField = DataTypeMappingReader.getInstance().hasChildren(xpath);
	    }
	        
	    UIComplexField complexField = null;
	    if (wrapField || childCount > 0) {
	        complexField = new UIComplexField();
	        complexField.setName(fieldNode.getName());
	        uiField = complexField;
	    }
        
	    if (childCount > 0) {
            for (FieldTreeNode childFieldNode : fieldNode.getChildren()) {
                UIField childField = buildField(childFieldNode);
                complexField.addField(childField);
            }
        }
	    
	    if (fieldNode.getField() != null) {
            String dataTypeName = fieldNode.getField().getDataType();
            UIFieldDataType dataType = dataTypes.get(dataTypeName);
            
	        UISimpleFieldBuilder fieldBuilder = new UISimpleFieldBuilder();
	        UISimpleField<?> simpleField = fieldBuilder.build(fieldNode, dataType);
	        
	        if (complexField != null) {
	            // The WRAPPED_FIELD_NAME name lets FieldTreeBuilder.isWrappedNode recognise this
	            // field on the way back and restore it as the parent's own field.
	            simpleField.setName(UISimpleFieldDefinition.WRAPPED_FIELD_NAME);
	            complexField.addField(simpleField);
	        } else {
	            uiField = simpleField;
	        }
	    }
        
	    // Null when the node has no children, no field and no wrapping.
	    return uiField;
	}
	
	/**
	 * Builds the files from this asset. It traverses the hierarchy of files and orders them for the UI 
	 * so that we can tell the difference between a file that is a sibling of another file and a 
	 * child of another file.
	 * @param asset
	 * @param uiAsset
	 * @param uiAssetFile
	 */
	private void buildFiles(Asset asset, UIAsset uiAsset, UIAssetFile uiAssetFile) {
		for (Relation relation : asset.getRelations()) {
			if (ParentChildRelation.class.isInstance(relation)) {
				Asset child = assetUtil.unWrap(relation.getTargetAsset());
				if (child instanceof File) {
					UIAssetFile uiFile = buildFile(File.class.cast(child));
					uiAsset.addFile(uiFile);
					
					// The root call passes null, so top-level files have no parent file.
					uiFile.setParentFile(uiAssetFile);
					
					// Depth-first, so a parent file is added to the list before its descendants.
					buildFiles(child, uiAsset, uiFile);
				}
			}
		}
	}
	
	/**
	 * Builds a UI asset file from the specified domain file.
	 * @param file
	 * @return
	 */
	private UIAssetFile buildFile(File file) {
		UIAssetFile uiFile = new UIAssetFile();
		
		uiFile.setId(file.getId());
		uiFile.setActive(AssetState.ACTIVE.equals(file.getState()));
		
        UISimpleFieldBuilder fieldBuilder = new UISimpleFieldBuilder();
		for (Field field : file.getFields()) {
			FieldTreeNode fieldNode = new FieldTreeNode();
			// The node is named by the ttv xpath; AssetBuilder sets the xpath back from this name
			// when it rebuilds domain files.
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
