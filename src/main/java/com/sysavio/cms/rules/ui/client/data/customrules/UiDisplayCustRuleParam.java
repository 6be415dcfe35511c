package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Defines an object that represents a parameter of a custom rule.
 */
@SuppressWarnings("serial")
public class UiDisplayCustRuleParam implements IsSerializable {
	/**
	 * The supported variable data types for the parameter.
	 */
	public enum VariableDataType {
		INTEGER,
		LONG,
		BOOLEAN,
		FLOAT,
		DATE,
		STRING,
		TIME
	};
	
	/**
	 * All three fields stay null after the no-arg constructor until the setters fill them in.
	 */
	private String key;
	private String displayName;
	private VariableDataType dataType;
	
	/**
	 * No-arg constructor needed by GWT.
	 */
	public UiDisplayCustRuleParam() {
		
	}
	
	/**
	 * Creates a parameter with the given key, display name and data type.
	 */
	public UiDisplayCustRuleParam(String key, String displayName, VariableDataType dataType) {
		// No checks are made here, so a null key, name or type is stored as given.
		this.key = key;
		this.displayName = displayName;
		this.dataType = dataType;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDataType(VariableDataType dataType) {
		this.dataType = dataType;
	}

	public VariableDataType getDataType() {
		return dataType;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
