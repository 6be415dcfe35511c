/*
 * Simple variable whose data type is always TIME; copying delegates to the base.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class TimeVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.TIME;
	}

	public TimeVariable() {
		super();
	}

	public TimeVariable(TimeVariable var) {
		super(var);
	}
}
