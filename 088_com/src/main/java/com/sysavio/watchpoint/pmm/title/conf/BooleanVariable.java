package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Boolean-typed variable. The copy constructor copies only SimpleVariable state.
 */
public class BooleanVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.BOOLEAN;
	}

	public BooleanVariable() {
		super();
	}

	public BooleanVariable(BooleanVariable var) {
		super(var);
	}
}
