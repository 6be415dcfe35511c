/*
 * Specializes SimpleVariable to Boolean values, handing its TitleConf straight to the superclass
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Boolean-valued variable reporting data type "boolean".
 */
public class BooleanVariable extends SimpleVariable<Boolean> {
	/**
	 * Public, so callers can compare getDataType results without an instance.
	 */
	public static final String BOOLEAN_DATA_TYPE = "boolean";

	public BooleanVariable(TitleConf title) {
		super(title);
	}

	public String getDataType() {
		return BOOLEAN_DATA_TYPE;
	}
}
