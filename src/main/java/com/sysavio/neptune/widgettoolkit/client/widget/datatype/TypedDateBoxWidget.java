/*
 * Lets a date be typed, or picked from the calendar of a GWT DateBox, while the text box shows it
 * in the converter's display pattern. The widget's String value is always read back from the box's
 * text through the converter's getTypedValue, so the value and the visible text cannot drift
 * apart. A calendar pick fires the DateBox value change, which refreshes state and re-fires a
 * String value event. A typed edit only refreshes state. The enabled field is kept so that leaving
 * read-only does not re-enable a disabled box.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import java.util.Date;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IDateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * A date typed, or picked from a calendar, in the converter's display format; its value is the
 * date's text in the converter's input format.
 */
public class TypedDateBoxWidget extends DataTypeWidget<String> {

	private static final String DATE_ERROR_STYLE = "TypedDateBoxWidget-DataTypeError";

	private final DateBox widget;

	private final IDateConverter converter;

	private boolean enabled = true;

	public TypedDateBoxWidget(IDateConverter converter) {
		this.converter = converter;
		widget = new DateBox();
		// The DateBox reads and writes its text in the display pattern, the same text that
		// getValue later hands to the converter.
		widget.setFormat(new DateBox.DefaultFormat(DateTimeFormat.getFormat(converter.getDisplayFormat())));
		// With null values fired, clearing the box or entering text the DateBox cannot parse still
		// raises a value change, so listeners also see the field going empty.
		widget.setFireNullValues(true);
		widget.addValueChangeHandler(new ValueChangeHandler<Date>() {
			public void onValueChange(ValueChangeEvent<Date> event) {
				updateWidgetState();
				// The Date in the event is ignored; the value is re-read from the text, so
				// listeners get the converter's string, or null when the text is refused.
				ValueChangeEvent.fire(TypedDateBoxWidget.this, getValue());
			}
		});
		// This only refreshes the error state and fires no value event of its own.
		widget.getTextBox().addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				updateWidgetState();
			}
		});
		initWidget(widget);
	}

	/**
	 * @return the date in the input format, null for no date or a text that is no date
	 */
	public String getValue() {
		try {
			// Both empty text and text the converter refuses give null here; isValidValue tells
			// the two apart.
			return converter.getTypedValue(widget.getTextBox().getText());
		} catch (ValueFormatException e) {
			return null;
		}
	}

	public void setValue(String value) {
		setValue(value, false);
	}

	public void setValue(String value, boolean fireEvents) {
		// The old value is read before the text is overwritten, because afterwards it could no
		// longer be recovered.
		String oldValue = getValue();
		String text = converter.getStringValue(value);
		// A null value clears the box instead of writing "null" into it.
		widget.getTextBox().setText(text == null ? "" : text);
		updateWidgetState();
		if (fireEvents) {
			// This compares the old value with the argument, not with the re-read text. If the old
			// text was unreadable (old value null), then setValue(null, true) fires nothing.
			ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
		}
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public boolean isValidValue() {
		try {
			converter.getTypedValue(widget.getTextBox().getText());
			return true;
		} catch (ValueFormatException e) {
			return false;
		}
	}

	public String getTextValue() {
		return widget.getTextBox().getText();
	}

	/**
	 * Raw text, possibly no date at all, is written without any value event; only the error state
	 * is refreshed.
	 */
	public void setTextValue(String textValue) {
		widget.getTextBox().setText(textValue);
		updateWidgetState();
	}

	public boolean isReadOnly() {
		return widget.getTextBox().isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		widget.getTextBox().setReadOnly(readOnly);
		// A read-only box stays disabled, and ending read-only restores the last setEnabled
		// choice. For example, setEnabled(false) followed by setReadOnly(false) keeps the box
		// disabled.
		widget.setEnabled(!readOnly && enabled);
	}

	public boolean isEnabled() {
		return widget.getTextBox().isEnabled();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		widget.setEnabled(enabled);
	}

	public int getTabIndex() {
		return widget.getTabIndex();
	}

	public void setTabIndex(int index) {
		widget.setTabIndex(index);
	}

	public void setAccessKey(char key) {
		widget.setAccessKey(key);
	}

	public void setFocus(boolean focused) {
		widget.setFocus(focused);
	}

	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		// Focus and blur are taken from the inner text box, where the typing happens.
		return widget.getTextBox().addBlurHandler(handler);
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return widget.getTextBox().addFocusHandler(handler);
	}

	@Override
	protected void updateStyle() {
		// The error style is put on the whole DateBox and taken off again whenever the state
		// clears.
		if (isInErrorState()) {
			widget.addStyleName(DATE_ERROR_STYLE);
		} else {
			widget.removeStyleName(DATE_ERROR_STYLE);
		}
	}

	@Override
	public String getCurrentToolTip() {
		// The tooltip lives on the inner text box, so it shows when hovering over the typed text.
		return widget.getTextBox().getTitle();
	}

	@Override
	protected void setCurrentToolTip(String toolTip) {
		widget.getTextBox().setTitle(toolTip);
	}
}
