/*
 * Holds a list type's name, display name and two lists of metadata fields, one describing the list
 * itself and one describing each of its elements.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiAssetListType implements IsSerializable {

	/**
	 * Both lists start empty, so their getters return non-null lists until a setter replaces them,
	 * possibly with null.
	 */
	private List<UiMetadataField> elementMetadata = new ArrayList<UiMetadataField>();
	private List<UiMetadataField> listMetadata = new ArrayList<UiMetadataField>();
	private String displayName;
	private String name;

	/**
	 * Leaves name and display name null.
	 */
	public UiAssetListType() {
	}

	public UiAssetListType(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the held list itself, so changes made through it change this object.
	 */
	public List<UiMetadataField> getListMetadata() {
		return listMetadata;
	}

	public void setListMetadata(List<UiMetadataField> listMetadata) {
		this.listMetadata = listMetadata;
	}

	public List<UiMetadataField> getElementMetadata() {
		return elementMetadata;
	}

	public void setElementMetadata(List<UiMetadataField> elementMetadata) {
		this.elementMetadata = elementMetadata;
	}
}
