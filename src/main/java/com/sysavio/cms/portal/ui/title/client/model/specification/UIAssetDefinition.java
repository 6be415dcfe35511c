/*
 * Describes one asset type on the client: its specification, parent definition, display name, path
 * and occurrence limits for normal and batch use. Each instance owns a root complex field named
 * Metadata, under which its field definitions sit. The constructor links that root back to this
 * definition. setFileDefinition links the file definition back in the same way. Subclasses supply
 * getAssetType and visitor dispatch through accept. The count setters clamp their input instead of
 * rejecting it, and each clamps independently of the other.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public abstract class UIAssetDefinition implements IsSerializable {
    
    /**
     * Used as both the name and the display name of the root field.
     */
    public static final String ROOT_FIELD_NAME = "Metadata"; 
            
    private UIAssetSpecification specification;
    
    private UIAssetDefinition parent;

    private String displayName;
    
    /**
     * Both limits default to 1 until the setters change them.
     */
    private int minimumCount = 1;
    private int maximumCount = 1;
    
    /**
     * Batch limits default to 0, and unlike maximumCount a batch maximum of 0 is kept as 0.
     */
    private int batchMinimumCount = 0;
    private int batchMaximumCount = 0;

    /**
     * Created eagerly and has no setter, so the same root lives as long as this definition.
     */
    private UIComplexFieldDefinition rootFieldDefinition = new UIComplexFieldDefinition();  // metadata "folder" of this asset

    private UIAssetFileDefinition fileDefinition;
    private boolean filesAllowed;
    private boolean hideFileView;  //Flag set if the file view should not be displayed
    
    private String path;
    
    public UIAssetDefinition() {
        // At this point the root has no children yet, so only the root itself gets the back link.
        rootFieldDefinition.setAssetDefinition(this);
        rootFieldDefinition.setDisplayName(ROOT_FIELD_NAME);
        rootFieldDefinition.setName(ROOT_FIELD_NAME);
    }

    public UIAssetSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(UIAssetSpecification specification)
    {
        this.specification = specification;
    }

    public UIAssetDefinition getParentDefinition() {
        return parent;
    }

    public void setParentDefinition(UIAssetDefinition parent)
    {
        this.parent = parent;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public abstract String getAssetType();

    public int getMinimumCount() {
        return minimumCount;
    }

    public void setMinimumCount(int count) {
        // A negative count is stored as 0, e.g. -3 becomes 0.
        if (count < 0) {
            count = 0;
        }
        minimumCount = count;
    }

    public int getMaximumCount() {
        return maximumCount;
    }

    public void setMaximumCount(int count) {
        // A negative count stands for no upper limit and becomes Integer.MAX_VALUE; 0 is raised to
        // 1, so the stored maximum is never below 1.
        if (count < 0) {
            count = Integer.MAX_VALUE;
        } else if (count == 0) {
            count = 1;
        }
        maximumCount = count;
    }
    

    public int getBatchMinimumCount() {
        return batchMinimumCount;
    }

    public void setBatchMinimumCount(int count) {
        if (count < 0) {
            count = 0;
        }
        batchMinimumCount = count;
    }

    public int getBatchMaximumCount() {
        return batchMaximumCount;
    }

    public void setBatchMaximumCount(int count) {
        // A negative count becomes Integer.MAX_VALUE, but 0 stays 0, unlike setMaximumCount.
        if (count < 0) {
            count = Integer.MAX_VALUE;
        }
        batchMaximumCount = count;
    }

    public UIComplexFieldDefinition getRootFieldDefinition() {
        return rootFieldDefinition;
    }

    public UIAssetFileDefinition getFileDefinition() {
        return fileDefinition;
    }
    
    public void setFileDefinition(UIAssetFileDefinition fileDefinition) {
        // A null argument clears the field without touching the old file definition's parent link.
        if (fileDefinition != null) {
            fileDefinition.setParent(this);
        }
        this.fileDefinition = fileDefinition;
    }

    public boolean isFilesAllowed() {
        return filesAllowed;
    }
    
    public void setFilesAllowed(boolean filesAllowed) {
        this.filesAllowed = filesAllowed;
    }

    public abstract void accept(IUIAssetDefinitionVisitor visitor);

    /**
     * Scans the file field definitions in order and returns the first whose XPath equals the
     * argument, or null if none match. A file definition must already be set and xPath must be
     * non-null, or a NullPointerException is thrown.
     */
    public UIAssetFileFieldDefinition findUIAssetFileFieldDefinitionByXPath(String xPath) {
        UIAssetFileFieldDefinition result = null;
        List<com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition> defs = this.fileDefinition.getFieldDefinitions();
        for (com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition def : defs) {
            if (xPath.equals(def.getFieldDefinition().getXPath())) {
                result = def;
                break;
            }
        }
        return result;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    public void setHideFileView(boolean hideFileView) {
        this.hideFileView = hideFileView;
    }
    
    public boolean isHideFileView() {
        return hideFileView;
    }

}
