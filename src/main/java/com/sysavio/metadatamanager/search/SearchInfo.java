package com.sysavio.metadatamanager.search;

/**
 * The field conditions of an asset search and the asset property (field list) they apply to.
 */
public class SearchInfo {

	private String property;
	private FieldInfo fields;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public FieldInfo getFields() {
		return fields;
	}

	public void setFields(FieldInfo fields) {
		this.fields = fields;
	}
}
