/*
 * Specializes SimpleVariable to Float values, handing its TitleConf straight to the superclass
 * constructor.
 */
package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Float-valued variable reporting data type "float".
 */
public class FloatVariable extends SimpleVariable<Float> {
	/**
	 * Public, so callers can compare getDataType results without an instance.
	 */
	public static final String FLOAT_DATA_TYPE = "float";

	public FloatVariable(TitleConf title) {
		super(title);
	}

	public String getDataType() {
		return FLOAT_DATA_TYPE;
	}
}
