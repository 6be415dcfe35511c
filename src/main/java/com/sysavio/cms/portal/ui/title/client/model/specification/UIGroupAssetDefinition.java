package com.sysavio.cms.portal.ui.title.client.model.specification;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a group asset.
 */
public class UIGroupAssetDefinition extends UIAssetDefinition {

    /**
     * Null until setAssetType is called; getChildDefinition compares against this value on each
     * child.
     */
    private String assetType;

    /**
     * List of child definitions.
     */
    private List<UIAssetDefinition> children = new ArrayList<UIAssetDefinition>();

    public UIGroupAssetDefinition() {
    }

    @Override
    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    /**
     * @return list of child definitions
     */
    public List<UIAssetDefinition> getChildren() {
        return children;
    }

    /**
     * Set children for this group definition on construction process.
     *
     * @param children
     *            list of children
     */
    public void setChildren(List<UIAssetDefinition> children) {
        // A null list is accepted and replaced by an empty one, so the loops over children never
        // see null.
        if (children != null) {
            for (UIAssetDefinition child : children) {
                child.setParentDefinition(this);
                // Children pick up the current specification. If it is set later, the
                // setSpecification override pushes it down.
                child.setSpecification(getSpecification());
            }
        }
        // The caller's list is stored as is, so later changes to it show up here.
        this.children = (children != null ? children : new ArrayList<UIAssetDefinition>());
    }

    /**
     * Search for a child definition with the specified asset type.
     *
     * @param assetType
     *            the child asset type
     * @return the child definition with the specified asset type if any, null otherwise
     */
    public UIAssetDefinition getChildDefinition(String assetType) {
        UIAssetDefinition result = null;

        for (UIAssetDefinition child : children) {
            // assetType must not be null. With duplicate types, the first match in list order
            // wins.
            if (assetType.equals(child.getAssetType())) {
                result = child;
                break;
            }
        }

        return result;
    }

    /**
     * Add a child definition.
     *
     * @param childDefinition
     *            the definition to add
     */
    public void addChild(UIAssetDefinition childDefinition) {
        // Null is ignored silently. Duplicates are not checked.
        if (childDefinition != null) {
            childDefinition.setParentDefinition(this);
            childDefinition.setSpecification(getSpecification());
            children.add(childDefinition);
        }
    }

    @Override
    public void setSpecification(UIAssetSpecification specification) {
        // Propagates through nested groups because each child group runs this same override.
        super.setSpecification(specification);
        for (UIAssetDefinition child : children) {
            child.setSpecification(specification);
        }
    }

    @Override
    public void accept(IUIAssetDefinitionVisitor visitor) {
        visitor.visit(this);
    }
}
