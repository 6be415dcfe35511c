package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to represent an instance of an asset.
 * 
 */
public abstract class UIAsset implements IsSerializable, ICopyable {
	private static final String ROOT_FIELD_NAME = "Metadata";
	private Long id;
	private UIAsset parentAsset;
	private Long originalAssetId;
	private Integer originalAssetRevision;
	private boolean active = true;
	private UIComplexField rootField;
	private boolean thumbnailAvailable;
	private List<UIAssetFile> files = new ArrayList<UIAssetFile>();

	public UIAsset() {
		// Every asset is created with a root field named "Metadata" that points back to this
		// asset. copyProperties later replaces it in copies.
		rootField = new UIComplexField();
		rootField.setParentAsset(this);
		rootField.setName(ROOT_FIELD_NAME);
		thumbnailAvailable = false;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Asset id from which this asset was copied (null if this has no original
	 * source)
	 */
	public Long getOriginalAssetId() {
		return originalAssetId;
	}

	public void setOriginalAssetId(Long originalAssetId) {
		this.originalAssetId = originalAssetId;
	}

	public Integer getOriginalAssetRevision() {
		return originalAssetRevision;
	}

	public void setOriginalAssetRevision(Integer originalAssetRevision) {
		this.originalAssetRevision = originalAssetRevision;
	}

	/**
	 * Top-level ancestor asset of this asset (i.e. recurse on parent assets until we
	 * get an asset that has no parent).
	 */
	public UIAsset getRootAsset() {
		// This recurses on the parent links. A cycle in those links would recurse until the stack
		// overflows.
		return parentAsset != null ? parentAsset.getRootAsset() : this;
	}

	public UIAsset getParentAsset() {
		return parentAsset;
	}

	/**
	 * Set the parent asset of this asset. Note that this method should only be
	 * invoked by one of the appropriate container methods (i.e. addChild,
	 * removeChild).
	 */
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

	public boolean isThumbnailAvailable() {
		return thumbnailAvailable;
	}

	public void setThumbnailAvailable(boolean thumbnailAvailable) {
		this.thumbnailAvailable = thumbnailAvailable;
	}

	/**
	 * Special "fake" complex field that represents the root/top-level
	 * metadata-specific fields for this asset. Note that this is only a
	 * convenience structure for manipulating metadata-specific data.
	 */
	public UIComplexField getRootField() {
		return rootField;
	}

	public List<UIAssetFile> getFiles() {
		return files;
	}

	public void addFile(UIAssetFile file) {
		// The parent is set even when the file is already in the list. The contains check uses
		// equals, so an equal file is not added twice.
		file.setParentAsset(this);
		if (!files.contains(file)) {
			files.add(file);
		}
	}

	public boolean removeFile(UIAssetFile file) {
		boolean result = files.remove(file);
		if (result) {
			// The parent link is cleared only when the file was actually removed.
			file.setParentAsset(null);
		}
		return result;
	}

	/**
	 * Implemented by subclasses to create a deep copy of this object
	 */
	public abstract UIAsset createCopy();

	/**
	 * Copy any properties from this object to the specified destination object
	 */
	protected void copyProperties(UIAsset other) {
		// The parent asset is not copied. The copy keeps a null parent until a container adds it.
		other.setId(this.getId());
		other.setActive(this.isActive());
		other.setOriginalAssetId(this.getOriginalAssetId());
		other.setOriginalAssetRevision(this.getOriginalAssetRevision());
		other.setThumbnailAvailable(this.isThumbnailAvailable());
		// Files are added through addFile, so each copied file's parent is the new asset, not this
		// one.
		other.rootField = rootField.createCopy();
		other.rootField.setParentAsset(other);
		for (UIAssetFile file : this.getFiles()) {
			other.addFile(file.createCopy());
		}
	}

	/**
	 * Implemented by subclasses to support the visitor pattern. This
	 * enables clients to perform additional processing depending on the type of
	 * the asset object.
	 * 
	 * @param visitor
	 *            an interface that implements the IUIAssetVisitor interface.
	 */
	public abstract void accept(IUIAssetVisitor visitor);

	/**
	 * Remove all field metadata for this object, and any children.
	 */
	public void clearFields() {
		// Only the root field's children are removed. Files and child assets stay, and group
		// children are cleared recursively.
		rootField.getChildren().removeAll();
		if (this instanceof UIGroupAsset) {
			List<UIAsset> children = ((UIGroupAsset) this).getChildren().getAll();
			if (children != null) {
				for (UIAsset child : children) {
					child.clearFields();
				}
			}
		}
	}

}
