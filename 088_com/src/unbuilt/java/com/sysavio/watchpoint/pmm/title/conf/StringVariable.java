/*
 * Simple variable of data type STRING that adds a long-format flag; copying copies the flag after
 * the base fields, and a null source leaves it false.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class StringVariable extends SimpleVariable {

	@Override 
	public DataType getDataType() {
		return DataType.STRING;
	}
	
	private boolean longFormat;
	
	public StringVariable() {
		super();
	}

	public StringVariable(StringVariable var) {
		super(var);
		
		if (null == var) { return; }
		
		this.longFormat = var.longFormat;
	}

	public boolean isLongFormat() {
		return longFormat;
	}

	public void setLongFormat( boolean longFormat ) {
		this.longFormat = longFormat;
	}
}
