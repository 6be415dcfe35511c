/*
 * A date box whose text field closes the date picker instead of opening it: focusing, leaving,
 * clicking or pressing a key in the text box each call hideDatePicker. One handler object serves
 * all four text box events, and the constructor registers it before setting the starting date.
 */
package com.ericsson.cms.ui.common.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DatePickerWidget;

import java.util.Date;

public class NoClickDateBox extends CustomPopupDateBox{

	private class DateBoxHandler implements ValueChangeHandler<Date>, FocusHandler, BlurHandler, ClickHandler, KeyDownHandler, CloseHandler<PopupPanel>
	{
		@Override
		public void onValueChange(ValueChangeEvent<Date> event) {
			hideDatePicker();
		}
	
		@Override
		public void onFocus(FocusEvent event) {
			hideDatePicker();
		}
	
		@Override
		public void onBlur(BlurEvent event) {
			hideDatePicker();
		}

		@Override
		public void onClick(ClickEvent event) {
			hideDatePicker();
		}

		@Override
		public void onKeyDown(KeyDownEvent event) {
			hideDatePicker();
		}
		@Override
		public void onClose(CloseEvent<PopupPanel> event) {
			hideDatePicker();
		}
	}
	
	/**
	 * Created once through deferred binding and shared by every instance built with the
	 * no-argument constructor.
	 */
	private static final DateBox.DefaultFormat DEFAULT_FORMAT = GWT.create(DateBox.DefaultFormat.class);
	
	public NoClickDateBox() {
		// Starts with a new picker widget, no date and the shared default format.
		this( new DatePickerWidget(), null, DEFAULT_FORMAT);
	}
	
	public NoClickDateBox(DatePickerWidget picker, Date date, DateBox.Format format) {
		super( picker, date, format);

		// The handler also implements the value change and close callbacks, but only these four
		// text box listeners are registered here.
		DateBoxHandler handler = new DateBoxHandler();
		getTextBox().addFocusHandler(handler);
		getTextBox().addBlurHandler(handler);
		getTextBox().addClickHandler(handler);
		getTextBox().addKeyDownHandler(handler);
		// Turns off automatic text direction estimation, so typed text does not change the field's
		// direction.
		getTextBox().setDirectionEstimator(false);
		// Runs after the handlers are in place and applies the given date, which is null from the
		// no-argument constructor.
		setValue(date);
	}
	
	
}
