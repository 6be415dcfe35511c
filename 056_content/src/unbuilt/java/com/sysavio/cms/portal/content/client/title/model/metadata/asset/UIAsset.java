package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract title asset
 * Assets contain a hierarchical metadata structure, corresponding directly to the hierarchical structure of
 * assets within an asset specification.  Nested assets are contained within parent assets.
 */
public abstract class UIAsset implements IsSerializable, ICopyable {

    private static final String ROOT_FIELD_NAME = "Metadata";

    /** Database identifier of this asset */
    private Long id;
    /** Parent (outer) asset, or null if this is a root asset. */
    private UIAsset parentAsset;
    /** Active status of this asset (false if removed in latest asset) */
    private boolean active = true;
    /** Hierarchical metadata pertaining to this asset. */
    private UIComplexField rootField;
    /** Files attached to this asset. */
    private List<UIAssetFile> files = new ArrayList<UIAssetFile>();

    /**
     * Creates a new asset, with a root complex field to contain all metadata.
     */
    public UIAsset() {
        // Every asset starts with a root field named "Metadata" whose parent asset is this asset.
        // copyProperties later replaces this field on copies.
        rootField = new UIComplexField();
        rootField.setParentAsset(this);
        rootField.setName(ROOT_FIELD_NAME);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the root parent asset.
     * @return <code>UIAsset</code>.
     */
    public UIAsset getRootAsset() {
        // Recurses up the parent chain until it reaches an asset with no parent. A cycle in
        // parentAsset links would recurse without end.
        return (parentAsset != null) ? parentAsset.getRootAsset() : this;
    }

    public UIAsset getParentAsset() {
        return parentAsset;
    }

    public void setParentAsset(UIAsset parentAsset) {
        this.parentAsset = parentAsset;
    }

    public abstract String getAssetType();

    public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

    public UIComplexField getRootField() {
        return rootField;
    }

    public List<UIAssetFile> getFiles() {
        return files;
    }

    /**
     * The parent link is set even when the list already holds an equal file, so adding twice
     * leaves one entry in the list.
     */
    public void addFile(UIAssetFile file) {
        file.setParentAsset(this);
        if(!files.contains(file)) {
            files.add(file);
        }
    }

    public boolean removeFile(UIAssetFile file) {
        // The parent link is cleared only if the file was actually in the list.
        boolean result = files.remove(file);
        if(result) {
            file.setParentAsset(null);
        }
        return result;
    }

    public abstract UIAsset createCopy();

    protected void copyProperties(UIAsset copy) {
        // The copy's parentAsset is not set here. The caller attaches the copy wherever it
        // belongs.
        copy.setId(getId());
        copy.setActive(isActive());
        // Replaces the root field the copy's constructor made. Files go through addFile so that
        // each copied file points to the new asset.
        copy.rootField = rootField.createCopy();
        copy.rootField.setParentAsset(copy);
        for (UIAssetFile file : getFiles()) {
            copy.addFile(file.createCopy());
        }
    }

    public abstract void accept(IUIAssetVisitor visitor);
}
