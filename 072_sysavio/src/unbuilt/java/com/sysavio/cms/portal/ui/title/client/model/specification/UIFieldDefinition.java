/*
 * Base node of the metadata field tree: each field holds a display name, a name and an XPath,
 * occurrence bounds, its owning asset definition and parent field, while subclasses add visitor
 * dispatch.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Metadata field definition class for UI.
 */
public abstract class UIFieldDefinition implements IsSerializable {

	private UIAssetDefinition assetDefinition;
	private String displayName;
	private String ttvFieldName;
	private String ttvFieldXPath;
	private int minimumCount = 1;
	private int maximumCount = 1;
	private UIFieldDefinition parent;
	
	public UIFieldDefinition() {

	}
	
	/**
	 * Sets only the owning asset; the parent field and names stay null until their setters run.
	 */
	public UIFieldDefinition(UIAssetDefinition assetDef) {
		this.assetDefinition = assetDef;
	}

	public UIAssetDefinition getAssetDefinition() {
		return assetDefinition;
	}

	/**
	 * The parameter named parent is the owning asset, not the parent field; complex definitions
	 * override this to cascade it to their children.
	 */
	public void setAssetDefinition(UIAssetDefinition parent) {
		this.assetDefinition = parent;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String title) {
		this.displayName = title;
	}
	
	public String getName() {
		return ttvFieldName;
	}
	
	public void setName(String name) {
		this.ttvFieldName = name;
	}
	
	public String getXPath() {
		return ttvFieldXPath;
	}
	
	public void setXPath(String xpath) {
		this.ttvFieldXPath = xpath;
	}
	
	public int getMinimumCount() {
		return minimumCount;
	}

	public void setMinimumCount(int minimumCount) {
		// Negative minimums clamp to 0, matching the asset definition's rule.
		if (minimumCount < 0) minimumCount = 0;
		this.minimumCount = minimumCount;
	}

	public int getMaximumCount() {
		return maximumCount;
	}

	public void setMaximumCount(int maximumCount) {
		// Negative means unbounded and zero becomes one: setMaximumCount(-3) stores
		// Integer.MAX_VALUE, setMaximumCount(0) stores 1.
		if (maximumCount < 0) maximumCount = Integer.MAX_VALUE;
		else if (maximumCount == 0) maximumCount = 1;
		this.maximumCount = maximumCount;
	}
	
	public UIFieldDefinition getParent() {
		return parent;
	}
	public void setParent(UIFieldDefinition parent) {
		this.parent = parent;
	}
	public abstract void accept(IUIFieldDefinitionVisitor visitor);
}
