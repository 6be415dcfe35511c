/*
 * Holds one named field value, with a display label and, optionally, the asset type the field
 * belongs to.
 */
package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiField implements IsSerializable {

	private String displayName;
	private String name;
	private String parentAssetType;
	private String value;

	public UiField() {
	}

	/**
	 * The argument order is name, parentAssetType, displayName, value. Passing values in the
	 * three-argument order here would silently swap them.
	 */
	public UiField(String name, String parentAssetType, String displayName, String value) {
		this.name = name;
		this.parentAssetType = parentAssetType;
		this.displayName = displayName;
		this.value = value;
	}

	/**
	 * The argument order is name, displayName, value. This constructor leaves parentAssetType
	 * null, so use the four-argument form when the owning asset type matters.
	 */
	public UiField(String name, String displayName, String value) {
		this.name = name;
		this.displayName = displayName;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentAssetType() {
		return parentAssetType;
	}

	public void setParentAssetType(String parentAssetType) {
		this.parentAssetType = parentAssetType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
