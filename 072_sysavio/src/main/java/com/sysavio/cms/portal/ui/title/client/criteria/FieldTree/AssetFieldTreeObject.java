package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node for one field of an asset. Its identity is the asset type plus the field XPath.
 */
public class AssetFieldTreeObject implements IFieldTreeObject {
    private UIFieldDefinition fieldDefinition;
    private List<UIValueOption> suggestedValues;

    public AssetFieldTreeObject(UIFieldDefinition fieldDefinition) {
        // Suggested values are copied into this node's own list. Only simple fields add any, so a
        // complex field keeps an empty list and hasSuggestedValues is false.
        suggestedValues = new ArrayList<UIValueOption>();
        this.fieldDefinition = fieldDefinition;
        if (fieldDefinition instanceof UISimpleFieldDefinition) {
            for (UIValueOption val : ((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues()) {
                suggestedValues.add(val);
            }
        }
    }

    /**
     * Complex fields have no data type. Returning null here makes supportsRHSField false.
     */
    public UIFieldDataType getDataType() {
        if (fieldDefinition instanceof UIComplexFieldDefinition) {
            return null;
        }
        return ((UISimpleFieldDefinition) fieldDefinition).getDatatype();
    }

    public String getField() {
        return fieldDefinition.getXPath();
    }

    public String getAssetType() {
        return fieldDefinition.getAssetDefinition().getAssetType();
    }

    public String getFullDisplayName() {
        // Joins the asset and field display names with a dot, e.g. asset "Video" and field "Title"
        // give "Video.Title".
        return fieldDefinition.getAssetDefinition().getDisplayName() + "." + fieldDefinition.getDisplayName();
    }

    public String getSimpleDisplayName() {
        return fieldDefinition.getDisplayName();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AssetFieldTreeObject) {
            AssetFieldTreeObject otherVal = (AssetFieldTreeObject) obj;

            boolean assetTypeEqual = otherVal.getAssetType().equals(getAssetType());
            boolean xpathEqual = otherVal.getField().equals(getField());

            return assetTypeEqual && xpathEqual;
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses the same two keys as equals, separated by "|".
        return getAssetType() + "|" + getField();
    }

    public UITitleFilterFieldType getFieldType() {
        return UITitleFilterFieldType.ASSET;
    }

    public List<UIValueOption> getSuggestedValues() {
        return suggestedValues;
    }

    public boolean supportsActions() {
        return true;
    }

    public boolean supportsOther() {
        return true;
    }

    public boolean supportsRHSField() {
        return getDataType() != null;
    }

    public boolean hasSuggestedValues() {
        return getSuggestedValues().size() > 0;
    }

    public boolean supportsCriteriaType(CriteriaType critType) {
        if (critType.equals(CriteriaType.CONDITION_RHS))
            return supportsRHSField();
        if (critType.equals(CriteriaType.ACTION))
            return supportsActions();
        return true;
    }

    public boolean supportsSuggestValues() {
        // Only integer, boolean and string type names qualify, and only when at least one
        // suggested value exists.
        boolean supportedDataType = getDataType().getName().equals("integer") || getDataType().getName().equals("boolean")
            || getDataType().getName().equals("string");

        return (supportedDataType && getSuggestedValues().size() > 0);
    }

}
