package com.sysavio.cms.contentmgmt.titlelist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A metadata field that a title-list type defines for its lists or for their entries.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private DataType dataType;
	private boolean required;
	private List<Option> options = new ArrayList<Option>();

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

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return the choices, or null when the field is free text
	 */
	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}
}
