package com.sysavio.watchpoint.pmm.title.conf;

/**
 * Time-code valued variable reporting data type "timecode"; values are held as text.
 */
public class TimeCodeVariable extends SimpleVariable<String> {

	public static final String TIMECODE_DATA_TYPE = "timecode";

	public TimeCodeVariable(TitleConf title) {
		super(title);
	}

	public String getDataType() {
		return TIMECODE_DATA_TYPE;
	}
}
