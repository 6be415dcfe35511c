/*
 * Simple variable whose values are Strings; it reports data type "string" and carries a
 * long-format flag set only by code in this package.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class StringVariable extends SimpleVariable<String> {
	public static final String STRING_DATA_TYPE = "string";
	
	private boolean longFormat;
	
	public StringVariable(TitleConf title) {
		super(title);		
	}	
		
	public String getDataType() {	
		return STRING_DATA_TYPE;
	}
	
	public boolean isLongFormat() {
		return longFormat;
	}

	void setLongFormat(boolean longFormat) {
		this.longFormat = longFormat;
	}

}
