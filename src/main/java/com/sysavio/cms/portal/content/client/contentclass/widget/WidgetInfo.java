/*
 * Holds the two date formats a timestamp field uses: the display format that user text is parsed
 * with, and the input format the parsed date is stored in.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.i18n.client.DateTimeFormat;

public class WidgetInfo {
	private DateTimeFormat displayFormat;
	private DateTimeFormat inputFormat;
	public DateTimeFormat getDisplayFormat() {
		return displayFormat;
	}
	public void setDisplayFormat(DateTimeFormat displayFormat) {
		this.displayFormat = displayFormat;
	}
	public DateTimeFormat getInputFormat() {
		return inputFormat;
	}
	public void setInputFormat(DateTimeFormat inputFormat) {
		this.inputFormat = inputFormat;
	}
}
