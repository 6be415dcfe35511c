/*
 * Plain mutable holder for one parameter that a CustomRule returns from getParameters(Locale): a
 * lookup key, a display name and its ParameterDataType. Every field can be replaced through its
 * setter after construction, and no value is checked, so nulls pass through.
 */
package com.sysavio.cms.rules.customrules;

public class CustomRuleParameter {
	private String key;
	private String displayName;
	private ParameterDataType dataType;
	
	public CustomRuleParameter(String key, String displayName, ParameterDataType dataType) {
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
	
	public void setDataType(ParameterDataType dataType) {
		this.dataType = dataType;
	}
	
	public ParameterDataType getDataType() {
		return dataType;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public static enum ParameterDataType { INTEGER, LONG, BOOLEAN, FLOAT, DATE, STRING, TIME }
}
