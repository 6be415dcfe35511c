/*
 * Holds, for GWT RPC transfer, a display name, a list of allowed UIContentClass entries and one of
 * three Relationship values, with plain getters and setters and no checks.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIContentClassReferenceTitle implements IsSerializable {

	public enum Relationship {
		contains,
		oneToMany,
		manyToMany;
	}
	
	private String displayName;
	
	private List<UIContentClass> allowedContentClasses;
	
	private Relationship relationship;
	
	public UIContentClassReferenceTitle() {
		// The list starts empty, so getAllowedContentClasses returns null only after
		// setAllowedContentClasses(null).
		this.allowedContentClasses = new ArrayList<UIContentClass>();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public List<UIContentClass> getAllowedContentClasses() {
		return allowedContentClasses;
	}

	public void setAllowedContentClasses(
			List<UIContentClass> allowedContentClasses) {
		// Stores the caller's list itself rather than a copy, so later changes to it show through
		// here.
		this.allowedContentClasses = allowedContentClasses;
	}

	public Relationship getRelationship() {
		return relationship;
	}

	public void setRelationship(Relationship relationship) {
		this.relationship = relationship;
	}

	
}
