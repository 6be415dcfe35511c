/*
 * Wraps a GWT SuggestBox so that its text is read and written as a typed value: getValue and
 * isValidValue run the current text through the converter, and setValue writes the converter's
 * string form. Key-up and value-change events on the inner box both call the base widget's
 * updateWidgetState, and the value-change path then fires a typed ValueChangeEvent from this
 * widget. updateStyle adds or drops one error style according to isInErrorState.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Data type widget over a suggest box: the text is typed in (or picked from the oracle's
 * suggestions) and read as a typed value through the converter.
 *
 * @param <DataType> The typing of the field i.e. Number, Date, etc.
 */
public class TypedSuggestBoxWidget<DataType> extends DataTypeWidget<DataType> {

	/**
	 * Added only while isInErrorState holds, so the box's other style names stay untouched.
	 */
	private static final String TEXT_ERROR_STYLE = "TypedTextWidget-DataTypeError";

	private final SuggestBox widget;

	private final IValueConverter<DataType> valueConverter;

	public TypedSuggestBoxWidget(IValueConverter<DataType> converter, SuggestOracle oracle) {
		this.valueConverter = converter;
		this.widget = new SuggestBox(oracle);
		widget.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// Runs on every keystroke, so state is refreshed while typing and not only when
				// the box commits a value.
				updateWidgetState();
			}
		});
		// The suggest box fires on a changed text and on a picked suggestion.
		widget.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				updateWidgetState();
				// The event carries the converted value, not the raw text; text that fails to
				// convert is sent as null.
				ValueChangeEvent.fire(TypedSuggestBoxWidget.this, getValue());
			}
		});
		// The handlers above stay registered on the wrapped SuggestBox that initWidget installs as
		// this widget's content.
		initWidget(widget);
	}

	public DataType getValue() {
		try {
			return valueConverter.getTypedValue(widget.getText());
		} catch (ValueFormatException e) {
			// Unreadable text gives null, the same result as a converter mapping text to null;
			// isValidValue tells the two apart.
			return null;
		}
	}

	public void setValue(DataType value) {
		setValue(value, false);
	}

	public void setValue(DataType value, boolean fireEvents) {
		// Read before the text is replaced, so the event compares the previous typed value with
		// the new one.
		DataType oldValue = getValue();
		String text = valueConverter.getStringValue(value);
		// If the converter returns null for the value, the box is cleared instead.
		widget.setText(text == null ? "" : text);
		updateWidgetState();
		if (fireEvents) {
			// Nothing fires when the new value equals the one already shown.
			ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
		}
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler) {
		// Typed handlers live on this widget, separate from the SuggestBox's own String handlers.
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public boolean isValidValue() {
		try {
			// Conversion is repeated on each call, so the answer always follows the current text.
			valueConverter.getTypedValue(widget.getText());
			return true;
		} catch (ValueFormatException e) {
			return false;
		}
	}

	public String getTextValue() {
		return widget.getText();
	}

	public void setTextValue(String textValue) {
		// Raw text bypasses the converter and fires no value-change event.
		widget.setText(textValue);
		updateWidgetState();
	}

	public boolean isReadOnly() {
		// Read-only applies to the text box inside the suggest box, while the enabled state acts
		// on the suggest box itself.
		return widget.getValueBox().isReadOnly();
	}

	public void setReadOnly(boolean readOnly) {
		widget.getValueBox().setReadOnly(readOnly);
	}

	public boolean isEnabled() {
		return widget.isEnabled();
	}

	public void setEnabled(boolean enabled) {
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
		// Focus and blur handlers attach to the inner text input.
		return widget.getValueBox().addBlurHandler(handler);
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return widget.getValueBox().addFocusHandler(handler);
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
		// The tooltip is stored as the box's title attribute.
		return widget.getTitle();
	}

	@Override
	protected void setCurrentToolTip(String toolTip) {
		widget.setTitle(toolTip);
	}
}
