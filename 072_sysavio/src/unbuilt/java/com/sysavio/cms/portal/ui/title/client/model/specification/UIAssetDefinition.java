/*
 * Describes one asset type in a specification: its display name, occurrence bounds, a root complex
 * field holding its metadata fields, and an optional file definition. Definitions link upward
 * through a parent definition and a specification, and subclasses supply the asset type and
 * visitor dispatch.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIAssetDefinition implements IsSerializable {

	/** reserved field name for root of asset field definition */
	public static final String ROOT_FIELD_NAME = "Metadata";
	
	private UIAssetSpecification specification;
	private UIAssetDefinition parent;
	private String displayName;
	private int minimumCount = 1;
	private int maximumCount = 1;
	
	private UIComplexFieldDefinition rootFieldDefinition = new UIComplexFieldDefinition();
	private UIAssetFileDefinition fileDefinition;
	private boolean filesAllowed;
	
	/**
	 * Wires the root field back to this asset and gives it the reserved root name; a root passed
	 * later to setRootFieldDefinition gets neither step.
	 */
	public UIAssetDefinition() {
		// root field definition uses the reserved root field name
		rootFieldDefinition.setAssetDefinition(this);
		rootFieldDefinition.setDisplayName(UIAssetDefinition.ROOT_FIELD_NAME);
		rootFieldDefinition.setName(UIAssetDefinition.ROOT_FIELD_NAME);
	}
	
	public UIAssetSpecification getSpecification() {
		return specification;
	}
	public void setSpecification(UIAssetSpecification specification) {
		this.specification = specification;
	}
	public UIAssetDefinition getParentDefinition() {
		return parent;
	}
	public void setParentDefinition(UIAssetDefinition parent) {
		this.parent = parent;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String name) {
		this.displayName = name;
	}
	public abstract String getAssetType();
	public int getMinimumCount() {
		return minimumCount;
	}
	public void setMinimumCount(int minimumCount) {
		// Negative minimums clamp to 0, so the stored lower bound is never below zero.
		if (minimumCount < 0) minimumCount = 0;
		this.minimumCount = minimumCount;
	}
	public int getMaximumCount() {
		return maximumCount;
	}
	public void setMaximumCount(int maximumCount) {
		// A negative maximum means unbounded and 0 becomes 1: for example -1 stores
		// Integer.MAX_VALUE, 0 stores 1, and 5 stays 5.
		if (maximumCount < 0) maximumCount = Integer.MAX_VALUE;
		else if (maximumCount == 0) maximumCount = 1;
		this.maximumCount = maximumCount;
	}
	public UIComplexFieldDefinition getRootFieldDefinition() {
		return rootFieldDefinition;
	}

	public void setRootFieldDefinition(UIComplexFieldDefinition rootFieldDef) {
		this.rootFieldDefinition = rootFieldDef;
	}
	
	public UIAssetFileDefinition getFileDefinition() {
		return fileDefinition;
	}
	
	public void setFileDefinition(UIAssetFileDefinition fileDefinition) {
		// Back-links the file definition to this asset; passing null clears the field and leaves
		// the old file definition's parent as it was.
		if (fileDefinition != null) {
			fileDefinition.setParent(this);
		}
		this.fileDefinition = fileDefinition;
	}

	/**
	 * @return the filesAllowed
	 */
	public boolean isFilesAllowed() {
	    return filesAllowed;
	}


	/**
	 * @param filesAllowed the filesAllowed to set
	 */
	public void setFilesAllowed(boolean filesAllowed) {
	    this.filesAllowed = filesAllowed;
	}
	
	public abstract void accept(IUIAssetDefinitionVisitor visitor);
}
