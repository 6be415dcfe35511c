/*
 * Wraps one data type widget as a GWT composite and keeps it together with the field definition
 * and asset field it edits, so callers can treat the three as one focusable widget that holds a
 * value. Every value, text, validation, read-only, enabled, tab index, access key, focus and
 * tooltip call is passed unchanged to the wrapped widget, which holds all value state. Focus and
 * blur listeners are the exception: they are attached as DOM handlers on the composite itself.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasValue;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UISimpleField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;

/**
 * A generic composite for displayed an UI field with a widget.
 * This composite implements core Widget-like behaviour and delegates
 * actions to the child data type widget.
 * @see UISimpleField
 */
public abstract class SimpleFieldWidget<FieldDefinitionType extends UISimpleFieldDefinition,
    FieldType extends UISimpleField<DataType>, DataType> extends Composite 
    implements HasValue<DataType>, Focusable, HasBlurHandlers, HasFocusHandlers
{
    /**
     * Held only so callers can get it back; this class never consults it.
     */
    private FieldDefinitionType fieldDefinition;
    /**
     * The asset field this widget stands for; this class never reads or writes its value, which
     * lives only in the wrapped widget.
     */
    private FieldType field;
    /**
     * Receives every forwarded call and, after initWidget, supplies the composite's root element.
     */
    private DataTypeWidget<DataType> widget;

    public SimpleFieldWidget(FieldDefinitionType fieldDefinition,
        FieldType field, DataTypeWidget<DataType> widget)
    {
        this.fieldDefinition = fieldDefinition;
        this.field = field;
        this.widget = widget;
        // GWT allows initWidget only once, and it must run before the composite is used or
        // attached, which is why it sits in the constructor.
        initWidget(widget);
    }

    public FieldDefinitionType getFieldDefinition()
    {
        return fieldDefinition;
    }

    public FieldType getField()
    {
        return field;
    }

    public DataTypeWidget<DataType> getDataTypeWidget()
    {
        return widget;
    }

    /**
     * Reads come straight from the wrapped widget; the field model is not consulted.
     */
    @Override
    public DataType getValue()
    {
        return widget.getValue();
    }

    @Override
    public void setValue(DataType value)
    {
        widget.setValue(value);
    }

    @Override
    public void setValue(DataType value, boolean fireEvents)
    {
        widget.setValue(value, fireEvents);
    }

    /**
     * Handlers are registered on the wrapped widget, so whether they run after setValue depends on
     * the fireEvents flag as that widget handles it.
     */
    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler)
    {
        return widget.addValueChangeHandler(handler);
    }

    @Override
    public int getTabIndex()
    {
        return widget.getTabIndex();
    }

    @Override
    public void setTabIndex(int index)
    {
        widget.setTabIndex(index);
    }

    @Override
    public void setAccessKey(char key)
    {
        widget.setAccessKey(key);
    }

    @Override
    public void setFocus(boolean focused)
    {
        widget.setFocus(focused);
    }

    /**
     * Attached to this composite's element, which after initWidget is the wrapped widget's root
     * element, rather than forwarded like the other calls.
     */
    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler)
    {
        return addDomHandler(handler, FocusEvent.getType());
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler)
    {
        return addDomHandler(handler, BlurEvent.getType());
    }

    /**
     * Validity is judged entirely by the wrapped widget; the field definition plays no part here.
     */
    public boolean isValidValue()
    {
        return widget.isValidValue();
    }

    public String getTextValue()
    {
        return widget.getTextValue();
    }

    public void setTextValue(String textValue)
    {
        widget.setTextValue(textValue);
    }

    /**
     * The tooltip text is handed on as is; this class keeps no record of errors, so
     * hasValidationError also asks the wrapped widget.
     */
    public void showValidationError(String toolTip)
    {
        widget.showValidationError(toolTip);
    }

    public void clearValidationError()
    {
        widget.clearValidationError();
    }

    public boolean hasValidationError()
    {
        return widget.hasValidationError();
    }

    public boolean isReadOnly()
    {
        return widget.isReadOnly();
    }

    public void setReadOnly(boolean readOnly)
    {
        widget.setReadOnly(readOnly);
    }

    public boolean isEnabled()
    {
        return widget.isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        widget.setEnabled(enabled);
    }

    public String getToolTip()
    {
        return widget.getToolTip();
    }

    public void setToolTip(String toolTip)
    {
        widget.setToolTip(toolTip);
    }

    public String getErrorToolTip()
    {
        return widget.getErrorToolTip();
    }

    public void setErrorToolTip(String errorToolTip)
    {
        widget.setErrorToolTip(errorToolTip);
    }

    /**
     * No choice between the normal and the error tooltip is made here; the wrapped widget decides
     * which one is current.
     */
    public String getCurrentToolTip()
    {
        return widget.getCurrentToolTip();
    }
} // class SimpleFieldWidget
