/*
 * Describes one searchable field by asset type, xpath and display name, with a complex flag.
 */
package com.sysavio.cms.title.search.entities;

public class BasicSearchField {
	private String assetType;
	private String xpath;
	private String displayName;
	/**
	 * Not set by the constructor, so it stays false until setComplex(true) is called.
	 */
	private boolean complex;

	public BasicSearchField(String assetType, String xpath, String displayName) {
		super();
		this.assetType = assetType;
		this.xpath = xpath;
		this.displayName = displayName;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

}
