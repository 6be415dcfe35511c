/*
 * Describes one metadata field as the content screens edit it: its name, display name, data type,
 * required flag, current value as a string, and the key and display value options it may take. It
 * is plain state with no checks of its own; AssetMetadataForm copies such descriptions per entry
 * and writes widget text back through setValue.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.contentmgmt.titlelist.model.Option;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UiMetadataField implements IsSerializable {

	/**
	 * Starts as an empty list, so getOptions gives null only after setOptions(null). The type is
	 * written as UiMetadataField.Option because the imported Option is a different class.
	 */
	private List<UiMetadataField.Option> options = new ArrayList<UiMetadataField.Option>();
	private String displayName;
	private String name;
	private String value;
	private UiDataType dataType;
	private boolean required;

	/**
	 * GWT RPC needs this no-argument constructor to rebuild the object on the receiving side.
	 */
	public UiMetadataField() {
	}

	public UiMetadataField(String name, String displayName, UiDataType dataType) {
		this.name = name;
		this.displayName = displayName;
		this.dataType = dataType;
	}

	/**
	 * A choice offered for the field's value: a key and its display value.
	 */
	public static class Option implements IsSerializable {
		private String key;
		private String value;

		public Option() {
		}

		public Option(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public UiDataType getDataType() {
		return dataType;
	}

	public void setDataType(UiDataType dataType) {
		this.dataType = dataType;
	}

	public List<UiMetadataField.Option> getOptions() {
		return options;
	}

	public void setOptions(List<UiMetadataField.Option> options) {
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
