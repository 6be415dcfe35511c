/*
 * Simple variable whose data type is always DATE; copying delegates to the base.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class DateVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.DATE;
	}

	public DateVariable() {
		super();
	}

	public DateVariable(DateVariable var) {
		super(var);
	}
}
