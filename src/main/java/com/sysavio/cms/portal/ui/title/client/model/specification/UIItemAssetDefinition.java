/*
 * Item asset definition with no children, unlike the group definition: it holds only a settable
 * asset type and hands itself to a visitor by its own type.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

/**
 * Definition of an item asset.
 */
public class UIItemAssetDefinition extends UIAssetDefinition {

    private String assetType;

    public UIItemAssetDefinition() {
    }

    @Override
    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    @Override
    public void accept(IUIAssetDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
