package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

/**
 * Abstract metadata field contained within an asset.
 * Fields contain a hierarchical field structure, corresponding directly to the hierarchical structure of
 * fields within an asset specification.  Nested fields are contained within parent fields.
 */
public abstract class UIField implements IsSerializable, ICopyable {

    /** Parent asset of this field. */
    private UIAsset parentAsset;
    /** Parent (outer) field, or null if this is a root field. */
    private UIField parentField;
    /** Name of this field, as specified in the metadata specification.  */
    private String name;

    /**
     * Zero-arg constructor required for GWT serialization.
     */
    public UIField() {
    }

    /**
     * Sets only the parent asset. The parent field and the name stay null until they are set.
     */
    public UIField(UIAsset parent) {
        this.parentAsset = parent;
    }

    public UIAsset getParentAsset() {
        return parentAsset;
    }

    public void setParentAsset(UIAsset parentAsset) {
        this.parentAsset = parentAsset;
    }

    public UIField getParentField() {
        return parentField;
    }

    public void setParentField(UIField parentField) {
        this.parentField = parentField;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract UIField createCopy();

    /**
     * Only the name is copied. The copy's parent asset and parent field stay null until it is
     * attached.
     */
    protected void copyProperties(UIField copy) {
        copy.setName(getName());
    }

    public abstract void accept(IUIFieldVisitor visitor);
}
