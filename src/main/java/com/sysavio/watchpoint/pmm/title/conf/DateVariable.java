/*
 * Simple variable whose values are Dates; it reports data type "date" and carries a display format
 * set only by code in this package.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class DateVariable extends SimpleVariable<Date> {
	public static final String DATE_DATA_TYPE = "date";	
	
	private String displayFormat;
	
	public DateVariable(TitleConf title) {
		super(title);		
	}			
	
	public String getDataType() {
		return DATE_DATA_TYPE;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	void setDisplayFormat(String dateFormat) {
		this.displayFormat = dateFormat;
	}			
}
