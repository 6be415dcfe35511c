/*
 * Holds a named group of custom fields for one asset path, with a uuid and creation date, and
 * binds it to XML with each field as a customField element. Fields point back at their group: both
 * setCustomFieldList and addCustomField set each field's group to this one, so a field added
 * through either stays linked.
 */
package com.sysavio.metadatamanager.customfield.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named group of custom fields shown for one asset type (asset path); table
 * mdm_custom_field_group, mapped in CustomFieldGroup.hbm.xml.
 */
@XmlRootElement(name = "customFieldGroup")
public class CustomFieldGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String displayName;
	private String assetPath;
	private String uuid;
	/**
	 * Set to the time the object is built unless setCreateDate replaces it.
	 */
	private Date createDate = new Date();
	/**
	 * Starts empty, not null, so addCustomField can append at once.
	 */
	private List<CustomField> customFieldList = new ArrayList<CustomField>();

	@XmlElement
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@XmlElement
	public String getAssetPath() {
		return assetPath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	@XmlElement
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement(name = "customField")
	public List<CustomField> getCustomFieldList() {
		return customFieldList;
	}

	public void setCustomFieldList(List<CustomField> customFieldList) {
		// The given list is kept as it is, not copied. A null list is stored without linking any
		// field.
		this.customFieldList = customFieldList;
		if (customFieldList != null) {
			for (CustomField field : customFieldList) {
				field.setGroup(this);
			}
		}
	}

	/**
	 * Needs a non-null list, so after setCustomFieldList(null) this throws NullPointerException.
	 */
	public void addCustomField(CustomField field) {
		field.setGroup(this);
		customFieldList.add(field);
	}
}
