/*
 * Links a GWT text box or text area, supplied by the subclass, to a converter. The value is never
 * cached: every getValue converts the current text again. Each key release refreshes the error
 * state while typing, and a committed change refreshes it and fires a value event with the
 * converted value. Text that the converter refuses gives a null value and leaves isValidValue
 * false.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * A typed value typed as text: the converter turns the text into the value and back, and text
 * that it refuses puts the widget in error.
 */
abstract class TypedTextWidgetBase<DataType> extends DataTypeWidget<DataType> {

	private static final String TEXT_ERROR_STYLE = "TypedTextWidget-DataTypeError";

	/**
	 * This is protected so that subclasses can cast it to the concrete TextBox or TextArea they
	 * passed in.
	 */
	protected final TextBoxBase widget;

	protected final IValueConverter<DataType> valueConverter;

	protected TypedTextWidgetBase(TextBoxBase widget, IValueConverter<DataType> converter) {
		this.widget = widget;
		this.valueConverter = converter;
		// Refreshing on each key release lets the error styling follow the typing without firing
		// value events before the change is committed.
		widget.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				updateWidgetState();
			}
		});
		widget.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				updateWidgetState();
				// The event carries the converted text, which is null when the converter refuses
				// it.
				ValueChangeEvent.fire(TypedTextWidgetBase.this, getValue());
			}
		});
		initWidget(widget);
	}

	/**
	 * @return the value of the text, null when the converter refuses it
	 */
	public DataType getValue() {
		try {
			// With IntegerConverter, " 42 " gives 42, while both "" and "4x" give null;
			// isValidValue separates these cases, since "" is valid and "4x" is not.
			return valueConverter.getTypedValue(widget.getText());
		} catch (ValueFormatException e) {
			return null;
		}
	}

	public void setValue(DataType value) {
		setValue(value, false);
	}

	public void setValue(DataType value, boolean fireEvents) {
		// The old value is taken before the text is rewritten, so that fireIfNotEqual compares the
		// old state with the value that was asked for.
		DataType oldValue = getValue();
		String text = valueConverter.getStringValue(value);
		// A null value, or one the converter shows as null, empties the field.
		widget.setText(text == null ? "" : text);
		updateWidgetState();
		if (fireEvents) {
			ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
		}
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return widget.addChangeHandler(handler);
	}

	public boolean isValidValue() {
		try {
			valueConverter.getTypedValue(widget.getText());
			return true;
		} catch (ValueFormatException e) {
			return false;
		}
	}

	public String getTextValue() {
		return widget.getText();
	}

	/**
	 * Raw text is written as it stands, valid or not, and no value event is fired.
	 */
	public void setTextValue(String textValue) {
		widget.setText(textValue);
		updateWidgetState();
	}

	public String getText() {
		return widget.getText();
	}

	public void setText(String text) {
		// Delegating means setText also refreshes the error state.
		setTextValue(text);
	}

	public boolean isReadOnly() {
		return widget.isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		// Here read-only and enabled are passed on separately, since the text widget supports both
		// on its own.
		widget.setReadOnly(readOnly);
	}

	public boolean isEnabled() {
		return widget.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		widget.setEnabled(enabled);
	}

	public String getName() {
		return widget.getName();
	}

	public void setName(String name) {
		widget.setName(name);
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
		return widget.addBlurHandler(handler);
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return widget.addFocusHandler(handler);
	}

	@Override
	protected void updateStyle() {
		if (isInErrorState()) {
			widget.addStyleName(TEXT_ERROR_STYLE);
		} else {
			widget.removeStyleName(TEXT_ERROR_STYLE);
		}
	}

	@Override
	public String getCurrentToolTip() {
		return widget.getTitle();
	}

	@Override
	protected void setCurrentToolTip(String toolTip) {
		widget.setTitle(toolTip);
	}
}
