/*
 * Typed editor that wraps a ComboBoxWidget, where the value is either the selected list item or
 * the free text parsed by an IValueConverter. Reads prefer the selection and fall back to parsing
 * the text, and text that cannot be parsed counts as invalid. Change and selection events from the
 * inner combo pass through one private handler, which refreshes the error style and tool tip
 * through the base class and then fires a ValueChangeEvent from this widget. Most other public
 * methods forward directly to the combo, so they neither refresh the error state nor fire events.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype;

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
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.IValueConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.converter.ValueFormatException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ComboBoxWidget;

public class TypedComboBoxWidget<DataType> extends DataTypeWidget<DataType> implements HasName, HasText {

    /**
     * Holds all visible state: items, text, selection, enabled flag and title. This class keeps no
     * copy, so every read goes to the combo.
     */
    private final ComboBoxWidget<DataType> widget;
    /**
     * Converts between text and DataType. getTypedValue throws ValueFormatException on text it
     * cannot parse, and that exception is the only invalid-value signal used here.
     */
    private final IValueConverter<DataType> valueConverter;
    
    /**
     * A single instance serves both change and selection events from the inner combo.
     */
    private final EventHandler eventHandler = new EventHandler();
    
    /**
     * Added to the inner combo only while isInErrorState() is true. This class uses it in place of
     * the base ERROR_STYLE.
     */
    private static final String COMBO_ERROR_STYLE = "TypedComboBoxWidget-DataTypeError";
    
    /**
     * Handlers are attached to the combo, then initWidget makes the combo this Composite's root;
     * Composite requires that call once before the widget is used.
     */
    public TypedComboBoxWidget(IValueConverter<DataType> converter) {
        this.valueConverter = converter;
        this.widget = new ComboBoxWidget<DataType>();
        widget.addChangeHandler(eventHandler);
        widget.addSelectionHandler(eventHandler);
        initWidget(widget);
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
    
    /**
     * A selected item wins over the text. With no selection the text is parsed, and unparseable
     * text yields null, the same as an empty combo would if its converter returns null, so null
     * alone cannot tell invalid from empty.
     */
    @Override
    public DataType getValue() {
        DataType value = null;
        if (widget.isItemSelected()) {
            value = widget.getSelectedItem();
        } else {
            String textValue = widget.getText();
            try {
                value = valueConverter.getTypedValue(textValue);
            } catch (ValueFormatException vfe) {
                // Return null.
            }
        }
        return value;
    }

    @Override
    public void setValue(DataType value) {
        // Fires no ValueChangeEvent, but still refreshes style and tool tip.
        setValue(value, false);
    }

    @Override
    public void setValue(DataType value, boolean fireEvents) {
        // The previous value comes only from the selection, so a value that was typed rather than
        // selected counts as no previous value.
        DataType oldValue = widget.getSelectedItem();
        // getIndex returns -1 when the value is not one of the items. The value is then shown as
        // the converter's text form, and the selection is left as is.
        int index = widget.getIndex(value);
        if (index == -1) {
            String textValue = valueConverter.getStringValue(value);
            widget.setText(textValue);            
        } else {
            widget.setSelectedItem(value);
        }
        if (fireEvents) {
            // With no previous selection the event always fires. Otherwise fireIfNotEqual fires
            // only when old and new differ by equals, so setting the selected item again fires
            // nothing.
            if (oldValue == null) {
                ValueChangeEvent.fire(this, value);
            } else {
                ValueChangeEvent.fireIfNotEqual(this, oldValue, value);
            }
        }
        // Runs on both paths, because newly written text may have turned the widget valid or
        // invalid.
        updateWidgetState();
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler) {
        // Handlers register on this composite, not on the inner combo. Every ValueChangeEvent in
        // this class is fired with this widget as source.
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
        // Always throws; access keys cannot be set on this widget.
        throw new RuntimeException("Operation: 'setAccessKey' is not supported.");
    }
    
    @Override
    public void setFocus(boolean focused) {
        // Only gaining focus is supported; passing false always throws.
        if (focused) widget.focus();
        else throw new RuntimeException("Operation: setFocus(false) is not supported."); 
    }
    
    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        // Registered as a DOM handler on this composite's element, which is the combo's root
        // element after initWidget.
        return addDomHandler(handler, BlurEvent.getType());
    }
    
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return addDomHandler(handler, FocusEvent.getType());
    }

    /**
     * A selected item is always valid. Otherwise the text must parse; the parsed value is thrown
     * away, and only the exception matters.
     */
    @Override
    public boolean isValidValue() {
        if (!widget.isItemSelected()) {
            String textValue = widget.getText();
            try {
                valueConverter.getTypedValue(textValue);
            } catch (ValueFormatException vfe) {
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
        // Parseable text goes through setValue without events, so it can select a matching item or
        // be rewritten in the converter's form. Unparseable text is put in as typed, and the state
        // refresh then shows the error style and error tool tip.
        try {
            DataType value = valueConverter.getTypedValue(textValue);
            setValue(value);
        } catch (ValueFormatException vfe) {
            widget.setText(textValue);
            updateWidgetState();
        }
    }    
    
    @Override
    public boolean isReadOnly() {
        // Read-only is the same as disabled on the combo, so isReadOnly() is always the opposite
        // of isEnabled(), and setReadOnly(true) equals setEnabled(false).
        return !widget.isEnabled();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        widget.setEnabled(!readOnly);
    }

    @Override
    public boolean isEnabled() {
        return widget.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        widget.setEnabled(enabled);
    }
    
    @Override
    protected void updateStyle() {
        // isInErrorState joins two causes: text that does not parse, and an error raised by
        // showValidationError. Either one adds the class, and only both clearing removes it.
        if (isInErrorState()) {
            widget.addClass(COMBO_ERROR_STYLE);
        } else {
            widget.removeClass(COMBO_ERROR_STYLE);
        }
    }
    
    @Override
    public String getCurrentToolTip() {
        // The effective tool tip is stored as the combo's title, which updateToolTip writes
        // through setCurrentToolTip.
        return widget.getTitle();
    }
    
    @Override
    protected void setCurrentToolTip(String toolTip) {
        widget.setTitle(toolTip);
    }
    
    /**
     * @see ComboBoxWidget#expand()
     */
    public void expand() {
        widget.expand();
    }

    /**
     * @see ComboBoxWidget#collapse()
     */
    public void collapse() {
        widget.collapse();
    }
    
    /**
     * @see ComboBoxWidget#isExpanded()
     */
    public boolean isExpanded() {
        return widget.isExpanded();
    }
    
    /**
     * @see ComboBoxWidget#setEditable(boolean)
     */
    public void setEditable(boolean editable) {
        widget.setEditable(editable);
    }

    /**
     * @see ComboBoxWidget#getMinHeight()
     */
    public int getMinHeight() {
        return widget.getMinHeight();
    }

    /**
     * @see ComboBoxWidget#setMinHeight(int)
     */
    public void setMinHeight(int minHeight) {
        widget.setMinHeight(minHeight);
    }

    /**
     * @see ComboBoxWidget#setMinChars(int)
     */
    public void setMinChars(int minChars) {
        widget.setMinChars(minChars);
    }

    /**
     * @see ComboBoxWidget#getCaretPosition()
     */
    public int[] getCaretPosition() {
        return widget.getCaretPosition();
    }

    /**
     * @see ComboBoxWidget#setCaretPosition(int, int)
     */
    public void setCaretPosition(int caretStart, int numToSelect) {
        widget.setCaretPosition(caretStart, numToSelect);
    }

    /**
     * @see ComboBoxWidget#insertAtCaret(String)
     */
    public void insertAtCaret(String text) {
        widget.insertAtCaret(text);
    }

    /**
     * @see ComboBoxWidget#selectText()
     */
    public void selectText() {
        widget.selectText();
    }

    /**
     * Forwards directly, like the other pass-throughs, so it leaves the error state untouched.
     */
    public void selectText(int start, int end) {
        widget.selectText(start, end);
    }

    /**
     * @see ComboBoxWidget#setMaxLength(int)
     */
    public void setMaxLength(int maxLength) {
        widget.setMaxLength(maxLength);
    }

    /**
     * @see ComboBoxWidget#setMaxLengthText(String)
     */
    public void setMaxLengthText(String maxLengthText) {
        widget.setMaxLengthText(maxLengthText);
    }

    /**
     * @see ComboBoxWidget#setMinLength(int)
     */
    public void setMinLength(int minLength) {
        widget.setMinLength(minLength);
    }

    /**
     * @see ComboBoxWidget#setMinLengthText(String)
     */
    public void setMinLengthText(String minLengthText) {
        widget.setMinLengthText(minLengthText);
    }

    /**
     * @see ComboBoxWidget#getHeight()
     */
    public int getHeight() {
        return widget.getHeight();
    }

    /**
     * @see ComboBoxWidget#setHeight(int)
     */
    public void setHeight(int height) {
        widget.setHeight(height);
    }

    /**
     * @see ComboBoxWidget#setHeight(String)
     */
    public void setHeight(String height) {
        widget.setHeight(height);
    }

    /**
     * @see ComboBoxWidget#getWidth()
     */
    public int getWidth() {
        return widget.getWidth();
    }

    /**
     * @see ComboBoxWidget#setWidth(int)
     */
    public void setWidth(int width) {
        widget.setWidth(width);
    }

    /**
     * @see ComboBoxWidget#setWidth(String)
     */
    public void setWidth(String width) {
        widget.setWidth(width);
    }

    /**
     * @see ComboBoxWidget#setSize(int, int)
     */
    public void setSize(int width, int height) {
        widget.setSize(width, height);
    }

    /**
     * @see ComboBoxWidget#setSize(String, String)
     */
    public void setSize(String width, String height) {
        widget.setSize(width, height);
    }
    
    /**
     * @see ComboBoxWidget#addClass(String)
     */
    public void addClass(String cls) {
        widget.addClass(cls);
    }

    /**
     * @see ComboBoxWidget#removeClass(String)
     */
    public void removeClass(String cls) {
        widget.removeClass(cls);
    }

    /**
     * @see ComboBoxWidget#setListClass(String)
     */
    public void setListClass(String listClass) {
        widget.setListClass(listClass);
    }

    /**
     * @see ComboBoxWidget#addItem(String, Object)
     */
    public void addItem(String itemName, DataType item) {
        // Changing items does not re-run validation; a value shown as text is not re-checked
        // against the new items.
        widget.addItem(itemName, item);
    }

    /**
     * @see ComboBoxWidget#insertItem(String, Object, int)
     */
    public void insertItem(String itemName, DataType item, int index) {
        widget.insertItem(itemName, item, index);
    }

    /**
     * @see ComboBoxWidget#setItem(String, Object, int)
     */
    public void setItem(String itemName, DataType item, int index) {
        widget.setItem(itemName, item, index);
    }

    /**
     * @see ComboBoxWidget#removeItem(Object)
     */
    public void removeItem(DataType item) {
        widget.removeItem(item);
    }

    /**
     * @see ComboBoxWidget#removeItemAtIndex(int)
     */
    public void removeItemAtIndex(int index) {
        widget.removeItemAtIndex(index);
    }

    /**
     * @see ComboBoxWidget#clear()
     */
    public void clear() {
        widget.clear();
    }

    /**
     * @see ComboBoxWidget#getItemCount()
     */
    public int getItemCount() {
        return widget.getItemCount();
    }

    /**
     * @see ComboBoxWidget#getItemText(int)
     */
    public String getItemText(int index) {
        return widget.getItemText(index);
    }

    /**
     * @see ComboBoxWidget#setItemText(int, String)
     */
    public void setItemText(int index, String text) {
        widget.setItemText(index, text);
    }

    /**
     * @see ComboBoxWidget#getItem(int)
     */
    public DataType getItem(int index) {
        return widget.getItem(index);
    }

    /**
     * @see ComboBoxWidget#setItem(int, Object)
     */
    public void setItem(int index, DataType value) {
        widget.setItem(index, value);
    }

    /**
     * @see ComboBoxWidget#getIndex(Object)
     */
    public int getIndex(DataType item) {
        return widget.getIndex(item);
    }

    /**
     * @see ComboBoxWidget#getSelectedIndex()
     */
    public int getSelectedIndex() {
        return widget.getSelectedIndex();
    }

    /**
     * @see ComboBoxWidget#setSelectedIndex(int)
     */
    public void setSelectedIndex(int index) {
        // Unlike setValue, this fires no ValueChangeEvent and does not refresh the error style or
        // tool tip.
        widget.setSelectedIndex(index);
    }

    /**
     * @see ComboBoxWidget#getSelectedItem()
     */
    public DataType getSelectedItem() {
        return widget.getSelectedItem();
    }

    /**
     * @see ComboBoxWidget#setSelectedItem(Object)
     */
    public void setSelectedItem(DataType item) {
        // Bypasses setValue, so no event fires and style and tool tip keep their previous state
        // until the next refresh.
        widget.setSelectedItem(item);
    }

    /**
     * @see ComboBoxWidget#isItemSelected()
     */
    public boolean isItemSelected() {
        return widget.isItemSelected();
    }

    /**
     * @see ComboBoxWidget#clearText()
     */
    public void clearText() {
        widget.clearText();
    }
    
    /**
     * Connects the inner combo's events to this widget: each event refreshes the error display
     * first, then re-fires the value as a ValueChangeEvent from the outer widget.
     */
    private final class EventHandler implements ChangeHandler, SelectionHandler<DataType> {
        
        @Override
        public void onChange(ChangeEvent event) {
            // Runs before the value is worked out, so the style reflects the new text even when
            // parsing then fails.
            updateWidgetState();
            DataType value = null;
            if (widget.isItemSelected()) {
                value = widget.getSelectedItem();
            } else {
                String textValue = widget.getText();
                try {
                    // On a successful parse the text is rewritten in the converter's own format.
                    // Text that fails is left exactly as typed, and null is fired.
                    value = valueConverter.getTypedValue(textValue);
                    // make nice presentation.
                    String formattedValue = valueConverter.getStringValue(value);
                    widget.setText(formattedValue);
                } catch (ValueFormatException vfe) {
                    // Return null.
                }
            }
            // Fires on every change, even when the value is null or the same as before, unlike
            // setValue(value, true).
            ValueChangeEvent.fire(TypedComboBoxWidget.this, value);
        }
        
        @Override
        public void onSelection(SelectionEvent<DataType> event) {
            updateWidgetState();
            // Takes the item from the event rather than from the combo's current selection.
            DataType value = event.getSelectedItem();
            ValueChangeEvent.fire(TypedComboBoxWidget.this, value);
        }
        
    }

}
