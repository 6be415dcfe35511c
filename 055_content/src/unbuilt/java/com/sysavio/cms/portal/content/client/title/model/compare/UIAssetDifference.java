/*
 * Describes how two assets compare, as a tree of nodes: each node holds the ids of both assets, a
 * metadata map and its field differences, and links to its parent and child nodes. The add and
 * remove methods keep the parent back-links in step with the child and field lists.
 * getDifferenceType reduces a node to one category using only its two ids and whether it has any
 * field differences.
 */
package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of the differences between 2 assets.
 * 
 * 
 */
public class UIAssetDifference implements IsSerializable {

    /**
     * Either id may be null; a null id is how getDifferenceType tells that one side has no asset.
     */
    private Long asset1Id;
    private Long asset2Id;

    private Map<String, String> metadata = new HashMap<String, String>();

    private String assetType;
    private String assetTypeDisplayName;

    /**
     * Set by addChildDifference and cleared by the remove methods; it stays null on a root node.
     */
    private UIAssetDifference parentDifference;
    private List<UIAssetDifference> childDifferences = new ArrayList<UIAssetDifference>();

    private List<UIFieldDifference> fieldDifferences = new ArrayList<UIFieldDifference>();

    /**
     * Compared by exact, case-sensitive equality in isFileAsset.
     */
    private static final String FILE_ASSET_TYPE = "FILE";

    /**
     * @return the asset1Id
     */
    public Long getAsset1Id() {
        return asset1Id;
    }

    /**
     * @param asset1Id
     *            the asset1Id to set
     */
    public void setAsset1Id(Long asset1Id) {
        this.asset1Id = asset1Id;
    }

    /**
     * @return the asset2Id
     */
    public Long getAsset2Id() {
        return asset2Id;
    }

    /**
     * @param asset2Id
     *            the asset2Id to set
     */
    public void setAsset2Id(Long asset2Id) {
        this.asset2Id = asset2Id;
    }

    /**
     * @return the metadata
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * @param metadata the metadata to set
     */
    public void setMetadata(Map<String, String> metadata) {
        // Null is replaced by an empty map, so getMetadata never returns null after this setter; a
        // non-null map is stored as given, not copied.
        if (metadata == null) {
            metadata = new HashMap<String, String>();
        }
        this.metadata = metadata;
    }
    
    /**
     * @return the assetType
     */
    public String getAssetType() {
        return assetType;
    }

    /**
     * @param assetType
     *            the assetType to set
     */
    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    /**
     * @return the assetTypeDisplayName
     */
    public String getAssetTypeDisplayName() {
        return assetTypeDisplayName;
    }

    /**
     * @param assetTypeDisplayName
     *            the assetTypeDisplayName to set
     */
    public void setAssetTypeDisplayName(String assetTypeDisplayName) {
        this.assetTypeDisplayName = assetTypeDisplayName;
    }

    /**
     * @return the parentDifference
     */
    public UIAssetDifference getParentDifference() {
        return parentDifference;
    }

    /**
     * @param parentDifference
     *            the parentDifference to set
     */
    public void setParentDifference(UIAssetDifference parentDifference) {
        this.parentDifference = parentDifference;
    }

    public List<UIAssetDifference> getChildDifferences() {
        return childDifferences;
    }

    /**
     * Sets the back-link before adding. A null argument throws NullPointerException, and adding
     * the same node twice lists it twice under one parent.
     */
    public void addChildDifference(UIAssetDifference childDifference) {
        childDifference.setParentDifference(this);
        childDifferences.add(childDifference);
    }

    /**
     * The parent link is cleared only if the node was actually in the list. List removal uses
     * equals, which this class does not override, so it matches the same instance.
     */
    public void removeChildDifference(UIAssetDifference childDifference) {
        if (childDifferences.remove(childDifference)) {
            childDifference.setParentDifference(null);
        }
    }

    /**
     * Back-links are cleared first, while the list can still be walked, and then the list is
     * emptied.
     */
    public void removeAllChildDifferences() {
        for (UIAssetDifference childDifference : childDifferences) {
            childDifference.setParentDifference(null);
        }
        childDifferences.clear();
    }

    /**
     * @return the fieldDifferences
     */
    public List<UIFieldDifference> getFieldDifferences() {
        return fieldDifferences;
    }

    /**
     * Same pattern as addChildDifference: the field difference gets this node as its owner before
     * it is listed.
     */
    public void addFieldDifference(UIFieldDifference fieldDifference) {
        fieldDifference.setAssetDifference(this);
        fieldDifferences.add(fieldDifference);
    }

    /**
     * The owner link is cleared only when the list really held the field difference.
     */
    public void removeFieldDifference(UIFieldDifference fieldDifference) {
        if (fieldDifferences.remove(fieldDifference)) {
            fieldDifference.setAssetDifference(null);
        }
    }

    public void removeAllFieldDifferences() {
        for (UIFieldDifference fieldDifference : fieldDifferences) {
            fieldDifference.setAssetDifference(null);
        }
        fieldDifferences.clear();
    }

    /**
     * Returns false when assetType is null, since the constant is the receiver of equals.
     */
    public boolean isFileAsset() {
        return FILE_ASSET_TYPE.equals(assetType);
    }

    /**
     * Returns the ancestor of this difference, which is either the parent, or
     * its ancestor if parent is a FILE asset.
     * 
     * @return the asset difference
     */
    @SuppressWarnings("nls")
    public UIAssetDifference getAncestorDifference() {
        // Walks up past FILE parents. For a chain group G, then FILE F, then node N: N's parent F
        // is a FILE, so the call recurses into F; F's parent G is not a FILE, so G is returned. A
        // null parent returns null.
        final UIAssetDifference parent = getParentDifference();
        if ((parent != null) && (parent.isFileAsset())) {
            return parent.getAncestorDifference();
        } else {
            return parent;
        }
    }
    
    public UIAssetDifferenceType getDifferenceType() {
        final UIAssetDifferenceType differenceType;
        // Checks run in order, so when both ids are null the result is ASSET1_NOT_DEFINED. Field
        // differences count only when both ids are set, and the metadata map plays no part.
        if (this.getAsset1Id() == null) {
            differenceType = UIAssetDifferenceType.ASSET1_NOT_DEFINED;
        } else if (this.getAsset2Id() == null) {
            differenceType = UIAssetDifferenceType.ASSET2_NOT_DEFINED;
        } else if (!this.fieldDifferences.isEmpty()) {
            differenceType = UIAssetDifferenceType.METADATA_DIFFERENT;
        } else {
            differenceType = UIAssetDifferenceType.NO_DIFFERENCE;
        }
        return differenceType;
    }
	
}
