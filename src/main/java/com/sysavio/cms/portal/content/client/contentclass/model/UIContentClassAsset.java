/*
 * Holds one asset definition of a content class as a tree: each asset carries its own field
 * definitions and child assets, plus flags and numeric bounds, and travels over GWT RPC between
 * the console and its services. Besides plain accessors, only addAsset and hasAssets do any work.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIContentClassAsset implements IsSerializable {

	/**
	 * Child assets start as an empty list; setAssets may replace it with null, which hasAssets
	 * tolerates but addAsset needs to be non-null.
	 */
	private List<UIContentClassAsset> assets = new ArrayList<UIContentClassAsset>();
	private List<UIContentClassField> fields = new ArrayList<UIContentClassField>();
	private String displayName;
	private String path;
	private boolean disabled;
	private boolean hideFileView;
	private boolean requiresFile;
	/**
	 * All five bounds default to 0 and are stored as given, with no check that a minimum stays
	 * below its maximum.
	 */
	private int batchMax;
	private int batchMin;
	private int max;
	private int maxAllowed;
	private int min;

	public UIContentClassAsset() {
	}

	/**
	 * Sets only the path; the lists start empty, the flags false and the bounds 0.
	 */
	public UIContentClassAsset(String path) {
		this.path = path;
	}

	public List<UIContentClassField> getFields() {
		return fields;
	}

	public void setFields(List<UIContentClassField> fields) {
		this.fields = fields;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<UIContentClassAsset> getAssets() {
		return assets;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes through either reference
	 * are shared.
	 */
	public void setAssets(List<UIContentClassAsset> assets) {
		this.assets = assets;
	}

	public void addAsset(UIContentClassAsset asset) {
		assets.add(asset);
	}

	/**
	 * False for both a null and an empty list.
	 */
	public boolean hasAssets() {
		return assets != null && !assets.isEmpty();
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getBatchMin() {
		return batchMin;
	}

	public void setBatchMin(int batchMin) {
		this.batchMin = batchMin;
	}

	public int getBatchMax() {
		return batchMax;
	}

	public void setBatchMax(int batchMax) {
		this.batchMax = batchMax;
	}

	public boolean isRequiresFile() {
		return requiresFile;
	}

	public void setRequiresFile(boolean requiresFile) {
		this.requiresFile = requiresFile;
	}

	public boolean isHideFileView() {
		return hideFileView;
	}

	public void setHideFileView(boolean hideFileView) {
		this.hideFileView = hideFileView;
	}

	public int getMaxAllowed() {
		return maxAllowed;
	}

	public void setMaxAllowed(int maxAllowed) {
		this.maxAllowed = maxAllowed;
	}
}
