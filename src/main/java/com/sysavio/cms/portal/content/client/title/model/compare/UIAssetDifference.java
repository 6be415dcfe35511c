package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the compared data object. Model objects in this class are linked in a tree structure
 * resembling the compared subset of title's asset tree. Asset identifiers and metadata are always
 * in pairs - with one metadata set from each title. The term "differences" always means differences
 * of one title against the other - order is important here!
 *
 */
public class UIAssetDifference implements IsSerializable {

    /**
     * Asset id of title 1.
     */
    private Long asset1Id;

    /**
     * Asset id of title 2.
     */
    private Long asset2Id;

    /**
     * The asset metadata.
     */
    private Map<String, String> metadata = new HashMap<String, String>();

    /**
     * The asset type (name).
     */
    private String assetType;

    /**
     * The asset type display name.
     */
    private String assetTypeDisplayName;

    /**
     * The parent asset difference model object. Parent difference don't have
     * to be directly attached as child - a difference with another parent can be
     * in between.
     */
    private UIAssetDifference parentDifference;

    /**
     * The list of child asset difference model objects.
     */
    private List<UIAssetDifference> childDifferences = new ArrayList<UIAssetDifference>();

    /**
     * Field differences (metadata values with different values).
     */
    private List<UIFieldDifference> fieldDifferences = new ArrayList<UIFieldDifference>();

    /**
     * Type of a file asset.
     */
    private static final String FILE_ASSET_TYPE = "FILE";


    //<editor-fold desc="Getters / setters">

    public Long getAsset1Id() {
        return asset1Id;
    }

    public void setAsset1Id(Long asset1Id) {
        this.asset1Id = asset1Id;
    }

    public Long getAsset2Id() {
        return asset2Id;
    }

    public void setAsset2Id(Long asset2Id) {
        this.asset2Id = asset2Id;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Null is replaced by an empty map, so getMetadata never returns null once this setter is
     * used.
     */
    public void setMetadata(Map<String, String> metadata) {
        if (metadata == null)
            metadata = new HashMap<String, String>();
        this.metadata = metadata;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getAssetTypeDisplayName() {
        return assetTypeDisplayName;
    }

    public void setAssetTypeDisplayName(String assetTypeDisplayName) {
        this.assetTypeDisplayName = assetTypeDisplayName;
    }

    public UIAssetDifference getParentDifference() {
        return parentDifference;
    }

    public void setParentDifference(UIAssetDifference parentDifference) {
        this.parentDifference = parentDifference;
    }

    public List<UIAssetDifference> getChildDifferences() {
        return childDifferences;
    }

    /**
     * Overwrites the child's parent link but does not remove it from an earlier parent's list.
     * Detach it there first, or it will appear under both parents.
     */
    public void addChildDifference(UIAssetDifference childDifference) {
        childDifference.setParentDifference(this);
        childDifferences.add(childDifference);
    }

    public void removeChildDifference(UIAssetDifference childDifference) {
        // The parent link is cleared only when the child was actually in this list. A foreign
        // child keeps its own parent.
        if (childDifferences.remove(childDifference)) // If it was in the assets list
            childDifference.setParentDifference(null);
    }

    public void removeAllChildDifferences() {
        // Links are cleared in the loop and the list is emptied afterwards, because removing while
        // iterating would throw ConcurrentModificationException.
        for (UIAssetDifference childDifference : childDifferences) {
            childDifference.setParentDifference(null);
        }
        childDifferences.clear();
    }

    public List<UIFieldDifference> getFieldDifferences() {
        return fieldDifferences;
    }

    public void addFieldDifference(UIFieldDifference fieldDifference) {
        fieldDifference.setAssetDifference(this);
        fieldDifferences.add(fieldDifference);
    }

    public void removeFieldDifference(UIFieldDifference fieldDifference) {
        // As with child differences, the back-link is cleared only when the field was actually in
        // this list.
        if (fieldDifferences.remove(fieldDifference)) // If it was in the fields list
            fieldDifference.setAssetDifference(null);
    }

    public void removeAllFieldDifferences() {
        for (UIFieldDifference fieldDifference : fieldDifferences) {
            fieldDifference.setAssetDifference(null);
        }
        fieldDifferences.clear();
    }

    /**
     * @return
     *          true if this difference object represents a file asset.
     */
    public boolean isFileAsset() {
        return FILE_ASSET_TYPE.equals(assetType);
    }

    /**
     * Finds the nearest parent difference model object that is not a file asset.
     * Assets typed "FILE" are skipped.
     *
     * @return
     *          the nearest non-file ancestor difference, or null if there is none.
     */
    public UIAssetDifference getAncestorDifference() {
        // Recurses through any run of FILE parents. For example, with parent FILE, grandparent
        // FILE and great-grandparent X, it returns X. It returns null when only file assets lie
        // above.
        UIAssetDifference parent = getParentDifference();
        if (parent != null && parent.isFileAsset())
            return parent.getAncestorDifference(); // Skip the parent file asset
        else
            return parent;
    }

    /**
     * @return
     *          type of the difference of this asset difference model object.
     */
    public UIAssetDifferenceType getDifferenceType() {
        UIAssetDifferenceType differenceType = null;

        // Order matters. When both ids are null, the result is ASSET1_NOT_DEFINED. Field
        // differences are considered only when both ids are present.
        if (getAsset1Id() == null)
            differenceType = UIAssetDifferenceType.ASSET1_NOT_DEFINED;
        else if (getAsset2Id() == null)
            differenceType = UIAssetDifferenceType.ASSET2_NOT_DEFINED;
        else if (fieldDifferences.size() > 0)
            differenceType = UIAssetDifferenceType.METADATA_DIFFERENT;
        else
            differenceType = UIAssetDifferenceType.NO_DIFFERENCE;

        return differenceType;
    }

    //</editor-fold>
}
