package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A variable is a name-value pair that is passed into a custom rule.  The
 * instance of this class stores the key and display name of the variable
 * and the data type of the variable.
 * 
 * 
 */
public class UiDisplayCustRuleParam implements IsSerializable {

	/**
	 * This enum travels with the param over GWT RPC, so client and server must share the same
	 * constants.
	 */
	public enum VariableDataType {
		INTEGER, LONG, BOOLEAN, FLOAT, DATE, STRING, TIME;
	}

	// The key of this variable.
	private String key;

	// The display name of the variable. Can be different from the key.
	private String displayName;

	// The data type of the variable's value
	private VariableDataType dataType;

	
	
	/**
	 * The default constructor.
	 */
	public UiDisplayCustRuleParam() {
		
	}
	
	/**
	 * Constructor that takes in the values to initialize.
	 * 
	 * @param key
	 *            the key of this variable.
	 * @param displayName
	 *            the display name of the variable.
	 * @param varType
	 *            the data type of the variable
	 */
	public UiDisplayCustRuleParam(String key, String displayName,
			VariableDataType varType) {
		// Arguments are not checked; any of them may be null, and the matching getter then returns
		// null.
		this.key = key;
		this.displayName = displayName;
		this.dataType = varType;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(VariableDataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the dataType
	 */
	public VariableDataType getDataType() {
		return dataType;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

}
