package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Float-typed variable. The copy constructor copies only SimpleVariable state.
 */
public class FloatVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.FLOAT;
	}

	public FloatVariable() {
		super();
	}

	public FloatVariable(FloatVariable var) {
		super(var);
	}
}
