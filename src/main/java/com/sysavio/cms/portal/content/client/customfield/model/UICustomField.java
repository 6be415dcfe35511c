/*
 * Holds one custom field definition for GWT RPC transfer between the console and its services:
 * identity, names, a data type kept as a plain string, its group, and flags for multi-value and
 * job use. Every member is a plain accessor with no checks.
 */
package com.sysavio.cms.portal.content.client.customfield.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UICustomField implements IsSerializable {

	/**
	 * Null until set, since only the no-argument constructor exists.
	 */
	private Long id;
	private String dataType;
	private String displayName;
	private String name;
	/**
	 * Keeps a reference to the group object itself; nothing here keeps the group's own contents in
	 * step with this field.
	 */
	private UICustomFieldGroup group;
	private boolean jobParameter;
	private boolean jobScheduleParameter;
	private boolean multiValue;
	/**
	 * A plain int that defaults to 0 and is stored without any range check.
	 */
	private int fieldType;

	public UICustomField() {
	}

	public UICustomFieldGroup getGroup() {
		return group;
	}

	public void setGroup(UICustomFieldGroup group) {
		this.group = group;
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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isMultiValue() {
		return multiValue;
	}

	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}

	public boolean isJobParameter() {
		return jobParameter;
	}

	public void setJobParameter(boolean jobParameter) {
		this.jobParameter = jobParameter;
	}

	public boolean isJobScheduleParameter() {
		return jobScheduleParameter;
	}

	public void setJobScheduleParameter(boolean jobScheduleParameter) {
		this.jobScheduleParameter = jobScheduleParameter;
	}
}
