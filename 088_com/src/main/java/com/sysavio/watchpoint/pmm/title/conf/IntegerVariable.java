package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Integer-typed variable. The copy constructor copies only SimpleVariable state.
 */
public class IntegerVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.INTEGER;
	}

	public IntegerVariable() {
		super();
	}

	public IntegerVariable(IntegerVariable var) {
		super(var);
	}
}
