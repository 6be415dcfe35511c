package com.ericsson.cms.ui.common.client.widgets;

import java.util.Date;

import com.google.gwt.user.datepicker.client.DateBox;
import com.google.gwt.user.datepicker.client.DatePicker;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DatePickerWidget;

/**
 * A date box of the console: its calendar pops up below the box and the date shows in the
 * console's global date format unless another format is given.
 */
public class CustomPopupDateBox extends DateBox {

	public CustomPopupDateBox() {
		this(new DatePickerWidget(), null, new DateBox.DefaultFormat(GWTDateFormatUtil.getGlobalDateFormatter()));
	}

	public CustomPopupDateBox(DatePicker picker, Date date, DateBox.Format format) {
		super(picker, date, format);
	}
}
