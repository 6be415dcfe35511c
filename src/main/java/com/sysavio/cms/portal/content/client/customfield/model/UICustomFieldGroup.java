/*
 * Serializable holder for one custom field group, carried over GWT RPC between the administration
 * view and its service. It keeps the group's id, asset path, display and internal names, uuid and
 * the fields that belong to it. The view edits these properties in place and sends the groups back
 * unchanged when the user saves.
 */
package com.sysavio.cms.portal.content.client.customfield.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UICustomFieldGroup implements IsSerializable {

	/**
	 * Starts as an empty list, so a new group can take fields at once. The view adds to this list
	 * and iterates it directly, so it must not be set to null.
	 */
	private List<UICustomField> fieldList = new ArrayList<UICustomField>();
	/**
	 * A null or 0 id marks a group that is not stored yet. The view then removes it only locally
	 * on delete, and derives its name from the display name.
	 */
	private Long id;
	private String assetPath;
	private String displayName;
	private String name;
	private String uuid;

	public UICustomFieldGroup() {
	}

	public String getAssetPath() {
		return assetPath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public List<UICustomField> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<UICustomField> fieldList) {
		this.fieldList = fieldList;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
