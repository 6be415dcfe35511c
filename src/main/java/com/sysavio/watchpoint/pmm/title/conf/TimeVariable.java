/*
 * Simple variable whose values are Dates; it reports data type "time" rather than "date", with its
 * own display format set only within this package.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.Date;

public class TimeVariable extends SimpleVariable<Date> {

	public static final String TIME_DATA_TYPE = "time";
	private String displayFormat;

	public TimeVariable(TitleConf title) {
		super(title);		
	}
	
	public String getDataType() {
		return TIME_DATA_TYPE;
	}

	public String getDisplayFormat() {
		return displayFormat;
	}

	void setDisplayFormat(String timeFormat) {
		this.displayFormat = timeFormat;
	}			

}
