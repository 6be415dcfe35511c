package com.sysavio.cms.title.search.entities;

/**
 * This enum represents the different type of params in an expression
 */
public enum ParamType {

	VALUE("value"),
	LIST("list"),
	RANGE("range");
	
	private String key;
	
	private ParamType(String key) {
		this.key = key;
	}
	
	/**
	 * Returns the lowercase key such as "range", not the constant name RANGE.
	 */
	@Override
	public String toString() {
		return key;
	}
}
