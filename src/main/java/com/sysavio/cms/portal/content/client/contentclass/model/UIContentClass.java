/*
 * Carries one content class between the console and its RPC services as a serializable bean of
 * plain getters and setters. It holds the name, description, type and special usage ids, and a
 * default flag. It also holds the root asset of the metadata tree, the reference titles and the
 * autofill providers.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UIContentClass implements IsSerializable {

	/**
	 * Starts as an empty list, so a new instance returns a list rather than null until null is
	 * set.
	 */
	private List<KeyValuePair> autofillProviders = new ArrayList<KeyValuePair>();
	/**
	 * Starts at 0 rather than null, so getId on a new instance returns 0.
	 */
	private Long id = 0L;
	private String description;
	private String name;
	private UIContentClassAsset rootAsset;
	private UIContentClassReferenceTitle referenceTitles;
	private boolean associatedWithTitle;
	private boolean defaultValue;
	/**
	 * ContentClassMainView reads this as an index into its special usage names, and reads typeId
	 * as an index into its type names.
	 */
	private int specialUsageId;
	private int typeId;

	public UIContentClass() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isDefault() {
		return defaultValue;
	}

	public void setDefault(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public UIContentClassAsset getRootAsset() {
		return rootAsset;
	}

	public void setRootAsset(UIContentClassAsset rootAsset) {
		this.rootAsset = rootAsset;
	}

	public UIContentClassReferenceTitle getReferenceTitles() {
		return referenceTitles;
	}

	public void setReferenceTitles(UIContentClassReferenceTitle referenceTitles) {
		this.referenceTitles = referenceTitles;
	}

	public List<KeyValuePair> getAutofillProviders() {
		return autofillProviders;
	}

	public void setAutofillProviders(List<KeyValuePair> autofillProviders) {
		this.autofillProviders = autofillProviders;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSpecialUsageId() {
		return specialUsageId;
	}

	public void setSpecialUsageId(int specialUsageId) {
		this.specialUsageId = specialUsageId;
	}

	public boolean getAssociatedWithTitle() {
		return associatedWithTitle;
	}

	public void setAssociatedWithTitle(boolean associatedWithTitle) {
		this.associatedWithTitle = associatedWithTitle;
	}
}
