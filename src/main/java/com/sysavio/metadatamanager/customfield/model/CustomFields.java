/*
 * Wraps the custom-field groups in one customFields root element, writing each group as a
 * customFieldGroup element.
 */
package com.sysavio.metadatamanager.customfield.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * All custom-field groups, as exported and imported.
 */
@XmlRootElement(name = "customFields")
public class CustomFields {

	/**
	 * Starts empty, so an instance with no groups writes no child elements. The setter stores its
	 * argument as given.
	 */
	private List<CustomFieldGroup> customFieldGroups = new ArrayList<CustomFieldGroup>();

	@XmlElement(name = "customFieldGroup")
	public List<CustomFieldGroup> getCustomFieldGroups() {
		return customFieldGroups;
	}

	public void setCustomFieldGroups(List<CustomFieldGroup> customFieldGroups) {
		this.customFieldGroups = customFieldGroups;
	}
}
