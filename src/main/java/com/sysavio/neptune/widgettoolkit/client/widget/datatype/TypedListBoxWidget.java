/*
 * Offers a typed value picked from a list of (text, item) entries; the value is simply the
 * selected item. The converter is used only to turn the selection into text and back, in
 * getTextValue and setTextValue. Read-only and enabled are kept as separate flags and combined, so
 * the list can be used only when it is enabled and not read-only. A user's pick refreshes state
 * and fires a value event; programmatic selection fires one only through setValue with fireEvents
 * set.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * A typed value picked from a list. The converter gives the text form of the value.
 */
public class TypedListBoxWidget<DataType> extends DataTypeWidget<DataType> {

	private static final String LIST_ERROR_STYLE = "TypedListBoxWidget-DataTypeError";

	/**
	 * This widget is created here and never replaced, so every item and selection call works on
	 * the same list.
	 */
	private final ListBoxWidget<DataType> widget = new ListBoxWidget<DataType>(false);

	private final IValueConverter<DataType> valueConverter;

	/**
	 * The flag is kept here because the list offers no read-only mode; read-only is shown by
	 * disabling the list.
	 */
	private boolean readOnly = false;

	private boolean enabled = true;

	public TypedListBoxWidget(IValueConverter<DataType> converter) {
		this.valueConverter = converter;
		// A user's choice refreshes the state and fires a value event carrying the newly selected
		// item.
		widget.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				updateWidgetState();
				ValueChangeEvent.fire(TypedListBoxWidget.this, getValue());
			}
		});
		initWidget(widget);
	}

	public void addItem(String itemText, DataType item) {
		widget.addItem(itemText, item);
	}

	public void insertItem(String itemText, DataType item, int index) {
		widget.insertItem(itemText, item, index);
	}

	public void clear() {
		widget.clear();
	}

	public int getItemCount() {
		return widget.getItemCount();
	}

	public int getIndex(DataType item) {
		return widget.getIndex(item);
	}

	public DataType getSelectedItem() {
		return widget.getSelectedItem();
	}

	public void setSelectedItem(DataType item) {
		widget.setSelectedItem(item);
		// The selection changes without any value event; use setValue with fireEvents to notify
		// listeners.
		updateWidgetState();
	}

	public DataType getValue() {
		return widget.getSelectedItem();
	}

	public void setValue(DataType value) {
		setValue(value, false);
	}

	public void setValue(DataType value, boolean fireEvents) {
		// The selection before the change is kept so that fireIfNotEqual can skip the event when
		// the item stays the same.
		DataType oldValue = getValue();
		widget.setSelectedItem(value);
		updateWidgetState();
		if (fireEvents) {
			ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
		}
	}

	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/**
	 * The handler goes straight to the inner list and runs alongside the constructor's handler,
	 * but it gets the raw DOM change event and not the typed value.
	 */
	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return widget.addChangeHandler(handler);
	}

	/**
	 * @return true: a value picked from the list is always one the field takes
	 */
	public boolean isValidValue() {
		return true;
	}

	public String getTextValue() {
		// The selected item goes through the converter, so with no selection the converter is
		// asked for the text of null.
		return valueConverter.getStringValue(getValue());
	}

	/**
	 * Selects the entry of the value of the text; text that the converter refuses selects none.
	 */
	public void setTextValue(String textValue) {
		try {
			widget.setSelectedItem(valueConverter.getTypedValue(textValue));
		} catch (ValueFormatException e) {
			// Text the converter refuses clears the selection, index -1, instead of keeping the
			// old entry.
			widget.setSelectedIndex(-1);
		}
		updateWidgetState();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Both flags are combined on every change, so either setter alone can never enable a list
		// that the other flag keeps off.
		widget.setEnabled(enabled && !readOnly);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		widget.setEnabled(enabled && !readOnly);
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
		// Focus and blur are registered as DOM handlers on this widget's root element, which after
		// initWidget is the list's element.
		return addDomHandler(handler, BlurEvent.getType());
	}

	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return addDomHandler(handler, FocusEvent.getType());
	}

	@Override
	protected void updateStyle() {
		// The error style goes on the inner list and is removed again when the state clears.
		if (isInErrorState()) {
			widget.addStyleName(LIST_ERROR_STYLE);
		} else {
			widget.removeStyleName(LIST_ERROR_STYLE);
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
