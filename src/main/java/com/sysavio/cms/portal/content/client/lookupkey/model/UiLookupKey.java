/*
 * Carries one lookup key between the console and the lookup key service. The detail form treats a
 * null key id as a key not yet saved, and the read-only flag disables editing there. Asset types
 * start as an empty list, so a new key has none rather than null.
 */
package com.sysavio.cms.portal.content.client.lookupkey.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiLookupKey implements IsSerializable {

	/**
	 * Replaced as a whole by setAssetTypes; the list passed in is stored as given.
	 */
	private List<UiAssetType> assetTypes = new ArrayList<UiAssetType>();
	/**
	 * Null until the server has assigned an id; the detail form then asks for the Create
	 * permission instead of Modify.
	 */
	private Long key;
	private String description;
	private String name;
	private boolean readOnly;

	public UiLookupKey() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getKey() {
		return key;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<UiAssetType> getAssetTypes() {
		return assetTypes;
	}

	public void setAssetTypes(List<UiAssetType> assetTypes) {
		this.assetTypes = assetTypes;
	}
}
