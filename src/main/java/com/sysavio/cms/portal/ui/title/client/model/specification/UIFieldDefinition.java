/*
 * The abstract base of field definitions in an asset specification. Each holds a name, display
 * name, XPath and occurrence limits. It also holds the owning asset definition and an optional
 * parent field, and through that parent the definitions form a tree. Subclasses decide isBatch and
 * visitor dispatch.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIFieldDefinition implements IsSerializable {

    private UIAssetDefinition assetDefinition;

    private String displayName;
    /**
     * Read and written through getName and setName, as well as getXPath and setXPath for the path
     * below.
     */
    private String ttvFieldName;
    private String ttvFieldXPath;
    
    private int minimumCount = 1;
    private int maximumCount = 1;

    /**
     * Null for a top-level field; UIComplexFieldDefinition sets it when the field is added as a
     * child.
     */
    private UIFieldDefinition parent; 
    
    public UIFieldDefinition() {
        // default constructor for serialization
    }
    
    /**
     * The parent field stays null here.
     */
    public UIFieldDefinition(UIAssetDefinition assetDefinition) {
        this.assetDefinition = assetDefinition;
    }
    
    public UIAssetDefinition getAssetDefinition() {
        return this.assetDefinition;
    }
    
    public void setAssetDefinition(UIAssetDefinition parent) {
        this.assetDefinition = parent;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public String getName() {
        return ttvFieldName;
    }
    
    public void setName(String ttvFieldName) {
        this.ttvFieldName = ttvFieldName;
    }
    
    public String getXPath() {
        return ttvFieldXPath;
    }
    
    public void setXPath(String ttvFieldXPath) {
        this.ttvFieldXPath = ttvFieldXPath;
    }

    public int getMinimumCount() {
        return minimumCount;
    }

    public void setMinimumCount(int count) {
        // A negative count is stored as 0.
        if (count < 0) {
            count = 0;
        }
        minimumCount = count;
    }

    public int getMaximumCount() {
        return maximumCount;
    }

    public void setMaximumCount(int count) {
        // A negative count becomes Integer.MAX_VALUE for no limit; 0 is raised to 1, and a value
        // such as 5 is kept.
        if (count < 0) {
            count = Integer.MAX_VALUE;
        } else if (count == 0) {
            count = 1;
        }
        maximumCount = count;
    }

    /**
     * Get the is batch value.
     *  
     * @return true iff any field is a batch field 
     */
    public abstract boolean isBatch();

    public UIFieldDefinition getParent() {
        return parent;
    }

    public void setParent(UIFieldDefinition parent) {
        this.parent = parent;
    }

    // for the visitor pattern
    public abstract void accept(IUIFieldDefinitionVisitor visitor);

}
