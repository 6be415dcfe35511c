package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node for a whole asset rather than one of its fields. It has no data type and no suggested
 * values, and it never serves as a right-hand side.
 */
public class AssetTreeObject implements IFieldTreeObject {
    private UIAssetDefinition assetDefinition;
    private boolean supportsActions;

    public AssetTreeObject(UIAssetDefinition assetDefinition, boolean supportsActions) {
        this.assetDefinition = assetDefinition;
        // The caller decides whether the asset can be an action target, and setSupportsActions can
        // change that later.
        this.supportsActions = supportsActions;
    }

    public UIFieldDataType getDataType() {
        return null;
    }

    public UITitleFilterFieldType getFieldType() {
        return UITitleFilterFieldType.ASSET;
    }

    public String getFullDisplayName() {
        return assetDefinition.getDisplayName();
    }

    public String getSimpleDisplayName() {
        return assetDefinition.getDisplayName();
    }

    public List<UIValueOption> getSuggestedValues() {
        // Returns a new empty list on every call.
        return new ArrayList<UIValueOption>();
    }

    public boolean hasSuggestedValues() {
        return false;
    }

    public boolean supportsActions() {
        return supportsActions;
    }

    public void setSupportsActions(boolean supportsActions) {
        this.supportsActions = supportsActions;
    }

    public boolean supportsOther() {
        return true;
    }

    public boolean supportsRHSField() {
        return false;
    }

    public String getAssetType() {
        return assetDefinition.getAssetType();
    }

    public String getField() {
        // The asset type stands in for the field key, the way an XPath does for a field node.
        return getAssetType();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AssetTreeObject) {
            return ((AssetTreeObject) obj).getAssetType().equals(getAssetType());
        }
        return false;
    }

    /**
     * A right-hand side is always rejected, actions follow the flag, and any other criteria type
     * is accepted.
     */
    public boolean supportsCriteriaType(CriteriaType critType) {
        if (critType.equals(CriteriaType.CONDITION_RHS))
            return supportsRHSField();
        if (critType.equals(CriteriaType.ACTION))
            return supportsActions();
        return true;
    }

    public boolean supportsSuggestValues() {
        return false;
    }

}
