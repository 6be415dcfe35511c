package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Integer-valued (held as Long) variable reporting data type "integer".
 */
public class IntegerVariable extends SimpleVariable<Long> {
	public static final String INTEGER_DATA_TYPE = "integer";

	public IntegerVariable(TitleConf title) {
		super(title);
	}

	public String getDataType() {
		return INTEGER_DATA_TYPE;
	}
}
