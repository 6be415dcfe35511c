/*
 * Wraps a combo box so that it reads and writes typed values: a selected item is used as it is,
 * while typed text is turned into a value by the converter. Changes and selections in the inner
 * combo box are passed on as value change events on this widget, after updateWidgetState from the
 * base class has refreshed the error style and tooltip. A value counts as valid when an item is
 * selected or when the text parses. Below the validation and value methods, most other methods
 * pass straight through to the inner combo box.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ComboBoxWidget;

/**
 * This data type implementation wraps a combo box implementation. This allows the combo box to function
 * is a data type specific manner allowing the retrieval and updating of typed values.
 *
 * @param <DataType> The typing of the field i.e. Number, Date, etc.
 */
public class TypedComboBoxWidget<DataType> extends DataTypeWidget<DataType> implements HasName, HasText {

	/*
	 * Internal reference to combo box widget.
	 */
	private final ComboBoxWidget<DataType> widget;
	
	/*
	 * Internal reference to value converter. This is used to get the string version of the text entry
	 * in the combo box component.
	 */
	private final IValueConverter<DataType> valueConverter;

	/*
	 * Handler to deal with events on the internal widget.
	 */
	private final EventHandler eventHandler = new EventHandler();

	/*
	 * Style name constant.
	 */
	private static final String COMBO_ERROR_STYLE = "TypedComboBoxWidget-DataTypeError";
	
	/**
	 * Constructor creates the new widgets and handlers. Passed in converter is used to
	 * convert between text and typed values.
	 * @param converter Value converter for the field's data type.
	 */
	@SuppressWarnings("unchecked")
	public TypedComboBoxWidget(IValueConverter<DataType> converter){
		valueConverter = converter;
		widget = new ComboBoxWidget<DataType>();
		// One handler object takes both kinds of event, and both paths refresh the error state
		// before they fire a value change.
		widget.addChangeHandler(eventHandler);
		widget.addSelectionHandler(eventHandler);
		// The combo box becomes this composite's widget, so the blur and focus handlers that
		// addDomHandler adds listen on the combo box's own element.
		initWidget(widget);
	}
	
	/**
	 * @param width the width of the combo box, in pixels
	 */
	public TypedComboBoxWidget(IValueConverter<DataType> converter, int width){
		this(converter);
		// The width is applied only after the full constructor has wired the handlers and called
		// initWidget.
		widget.setWidth(width);
	}

	@Override
	public String getName() {
		return widget.getName();
	}

	@Override
	public void setName(String name) {
		widget.setName(name);
	}
	
	@Override
	public String getText() {
		return widget.getText();
	}

	@Override
	public void setText(String text) {
		widget.setText(text);
	}

	@Override
	public DataType getValue() {
		// A selected item takes priority over the text, and the result stays null when no item is
		// selected and the text fails to parse.
		DataType value = null;
		if(widget.isItemSelected()){
			value = widget.getSelectedItem(); 
		}else{
			String textValue = widget.getText();
			try{
				// A parse failure is swallowed here, so unparsable text and an empty value both
				// give null; isValidValue is the way to tell them apart.
				value = valueConverter.getTypedValue(textValue);
			}catch(ValueFormatException e){
				
			}
		}
		return value;
	}

	@Override
	public void setValue(DataType value) {
		this.setValue(value,false);
	}

	@Override
	public void setValue(DataType value, boolean fireEvents) {
		// The old value is read only from the selected item, so a previous value that was typed as
		// free text counts as null here.
		DataType oldValue = widget.getSelectedItem();
		int index = widget.getIndex(value);
		// A value that is among the items is selected; otherwise its converted text is written
		// into the box, e.g. with items 1, 2 and 3, setValue(5) finds index -1 and writes the
		// converter's text for 5.
		if(index == -1){
			String textValue = valueConverter.getStringValue(value);
			widget.setText(textValue);
		}else{
			widget.setSelectedItem(value);
		}

		if (fireEvents){
			// With no previously selected item the event always fires; otherwise fireIfNotEqual
			// skips it when the old and new values are equal.
			if (oldValue == null){
				ValueChangeEvent.fire(this, value);
			}else{
				ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
			}
		}
		
		// Style and tooltip are refreshed whether or not events were fired.
		updateWidgetState();
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<DataType> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	@Override
	public int getTabIndex() {
		return widget.getTabIndex();
	}

	@Override
	public void setTabIndex(int index) {
		widget.setTabIndex(index);
	}

	@Override
	public void setAccessKey(char key) {
		throw new RuntimeException("Operation: 'setAccessKey' is not supported.");
	}

	@Override
	public void setFocus(boolean focused) {
		if (focused){
			widget.focus();
		}else{
			// Only gaining focus is passed on to the combo box; setFocus(false) throws, so callers
			// must not use it to remove focus.
			throw new RuntimeException("Operation: setFocus(false) is not supported.");
		}
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return addDomHandler(handler,BlurEvent.getType());
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return addDomHandler(handler,FocusEvent.getType());
	}

	@Override
	public boolean isValidValue() {
		// A selected item is always valid; otherwise the current text must parse, and whether
		// empty text parses depends on the converter.
		if (!widget.isItemSelected()){
			String textValue = widget.getText();
			try{
				valueConverter.getTypedValue(textValue);
			}catch(ValueFormatException vfe){
				return false;
			}	
		}
		return true;
	}

	@Override
	public String getTextValue() {
		return widget.getText();
	}

	@Override
	public void setTextValue(String textValue) {
		try{
			// Text that parses goes through setValue without firing events, so it may select a
			// matching item instead of staying as raw text.
			DataType value = valueConverter.getTypedValue(textValue);
			setValue(value);
		}catch (ValueFormatException vfe){
			// Text that does not parse is still shown as it is, and updateWidgetState then sets
			// the error style and tooltip based on isValidValue.
			widget.setText(textValue);
			updateWidgetState();
		}
	}

	@Override
	public boolean isReadOnly() {
		// Read-only and disabled share the combo box's single enabled flag: setReadOnly(true) has
		// the same effect as setEnabled(false), and isReadOnly is always the opposite of
		// isEnabled.
		return !widget.isEnabled();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		widget.setEnabled(!readOnly);
	}
	
	@Override
	public boolean isEnabled(){
		return widget.isEnabled();
	}
	
	@Override
	public void setEnabled(boolean enabled){
		widget.setEnabled(enabled);
	}

	@Override
	protected void updateStyle() {
		// isInErrorState is true when the value does not parse or when a validation error has been
		// set through showValidationError.
		if (isInErrorState()){
			widget.addClass(COMBO_ERROR_STYLE);
		}else{
			widget.removeClass(COMBO_ERROR_STYLE);
		}
	}

	@Override
	public String getCurrentToolTip() {
		return widget.getTitle();
	}

	@Override
	protected void setCurrentToolTip(String toolTip) {
		// The tooltip chosen by updateToolTip in the base class ends up as the title of the inner
		// combo box, which getCurrentToolTip reads back.
		widget.setTitle(toolTip);
	}

	public void expand() {
		widget.expand();
	}

	public void collapse() {
		widget.collapse();
	}

	public boolean isExpanded() {
		return widget.isExpanded();
	}

	public void setEditable(boolean editable) {
		widget.setEditable(editable);
	}

	public int getMinHeight() {
		return widget.getMinHeight();
	}

	public void setMinHeight(int minHeight) {
		widget.setMinHeight(minHeight);
	}

	public void setMinChars(int minChars) {
		widget.setMinChars(minChars);
	}

	public int[] getCaretPosition() {
		return widget.getCaretPosition();
	}

	public void setCaretPosition(int caretStart, int numToSelect) {
		widget.setCaretPosition(caretStart, numToSelect);
	}

	public void insertAtCaret(String text) {
		widget.insertAtCaret(text);
	}

	public void selectText() {
		widget.selectText();
	}

	public void selectText(int start, int end) {
		widget.selectText(start, end);
	}

	public void setMaxLength(int maxLength) {
		widget.setMaxLength(maxLength);
	}

	public void setMaxLengthText(String maxLengthText) {
		widget.setMaxLengthText(maxLengthText);
	}

	public void setMinLength(int minLength) {
		widget.setMinLength(minLength);
	}

	public void setMinLengthText(String minLengthText) {
		widget.setMinLengthText(minLengthText);
	}

	public int getHeight() {
		return widget.getHeight();
	}

	public void setHeight(int height) {
		widget.setHeight(height);
	}

	public void setHeight(String height) {
		widget.setHeight(height);
	}

	public int getWidth() {
		return widget.getWidth();
	}

	public void setWidth(int width) {
		widget.setWidth(width);
	}

	public void setWidth(String width) {
		widget.setWidth(width);
	}

	public void setSize(int width, int height) {
		widget.setSize(width, height);
	}

	public void setSize(String width, String height) {
		widget.setSize(width, height);
	}

	public void addClass(String cls) {
		widget.addClass(cls);
	}

	public void removeClass(String cls) {
		widget.removeClass(cls);
	}

	public void setListClass(String listClass) {
		widget.setListClass(listClass);
	}

	public void addItem(String itemName, DataType item) {
		widget.addItem(itemName, item);
	}

	public void insertItem(String itemName, DataType item, int index) {
		widget.insertItem(itemName, item, index);
	}

	public void setItem(String itemName, DataType item, int index) {
		widget.setItem(itemName, item, index);
	}

	public void removeItem(DataType item) {
		widget.removeItem(item);
	}

	public void removeItemAtIndex(int index) {
		widget.removeItemAtIndex(index);
	}

	public void clear() {
		widget.clear();
	}

	public int getItemCount() {
		return widget.getItemCount();
	}

	public String getItemText(int index) {
		return widget.getItemText(index);
	}

	public void setItemText(int index, String text) {
		widget.setItemText(index, text);
	}

	public DataType getItem(int index) {
		return widget.getItem(index);
	}

	public void setItem(int index, DataType value) {
		widget.setItem(index, value);
	}

	public int getIndex(DataType item) {
		return widget.getIndex(item);
	}

	public int getSelectedIndex() {
		return widget.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		widget.setSelectedIndex(index);
	}

	public DataType getSelectedItem() {
		return widget.getSelectedItem();
	}

	public void setSelectedItem(DataType item) {
		widget.setSelectedItem(item);
	}

	public boolean isItemSelected() {
		return widget.isItemSelected();
	}

	public void clearText() {
		widget.clearText();
	}

	
	/**
	 * Event handler implementation for the internal combo box widget. Provides handling of events
	 * triggered by internal conmbo box widget such that these can be re-broadcast as events
	 * on the new typed combo box widget.
	 */
	private final class EventHandler
			implements ChangeHandler, SelectionHandler<DataType> {

		@Override
		public void onChange(ChangeEvent event) {
			// The state is refreshed first, so value change handlers already see the current error
			// style and tooltip.
			updateWidgetState();
			DataType value = null;
			if(widget.isItemSelected()){
				value = widget.getSelectedItem(); 
			}else{
				String textValue = widget.getText();
				try{
					value = valueConverter.getTypedValue(textValue);
					// When parsing succeeds, the text is rewritten in the converter's own format,
					// so the box shows the same text that setValue would write for that value.
					String formattedValue = valueConverter.getStringValue(value);
					widget.setText(formattedValue);
				}catch(ValueFormatException e){
				}
			}
			// The event fires on every change, even when the value is null because the text did
			// not parse, and it is not compared with the previous value.
			ValueChangeEvent.fire(TypedComboBoxWidget.this, value);
		}

		@Override
		public void onSelection(SelectionEvent<DataType> event) {
			updateWidgetState();
			// The value is taken from the selection event instead of being read back from the
			// combo box.
			DataType value = event.getSelectedItem();
			ValueChangeEvent.fire(TypedComboBoxWidget.this, value);
		}
	}
	
}
