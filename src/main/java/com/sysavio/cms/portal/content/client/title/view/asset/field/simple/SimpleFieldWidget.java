package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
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
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Based class for widgets managing the view and edit of a {@link UISimpleField}
 *
 * @param <FieldDefinitionType>
 *            the type of the field definition
 * @param <FieldType>
 *            the type of the field
 * @param <DataType>
 *            the type of the field value
 */
public abstract class SimpleFieldWidget<FieldDefinitionType extends UISimpleFieldDefinition, FieldType extends UISimpleField<DataType>, DataType> extends Composite
		implements HasValue<DataType>, Focusable, HasBlurHandlers, HasFocusHandlers
{
	private FieldDefinitionType fieldDefinition;
	private FieldType field;

	private DataTypeWidget<DataType> widget;
	
	/**
	 * Shared by every instance and emptied once the current event has been handled. Once an XPath
	 * has passed the required check (compared ignoring case), every later field with that XPath in
	 * the same validation run skips the blank-text check.
	 */
	private static List<String> requiredXpathList = new ArrayList<String>();
	
	public SimpleFieldWidget(FieldDefinitionType fieldDefinition, FieldType field, DataTypeWidget<DataType> widget)
	{
		this.fieldDefinition = fieldDefinition;
		this.field = field;
		this.widget = widget;
		// Composite needs its wrapped widget set before it is attached or used. From here on, the
		// wrapped widget's element is this composite's element.
		this.initWidget(widget);
	}

	public FieldDefinitionType getFieldDefinition()
	{
		return fieldDefinition;
	}

	public FieldType getField()
	{
		return field;
	}
	
	public DataTypeWidget<DataType> getDataTypeWidget() {
		return widget;
	}

	@Override
	public DataType getValue() {
		return widget.getValue();
	}

	@Override
	public void setValue(DataType value) {
		widget.setValue(value);
	}

	@Override
	public void setValue(DataType value, boolean fireEvents) {
		widget.setValue(value, fireEvents);
	}
	
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<DataType> handler)
	{
		return widget.addValueChangeHandler(handler);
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
		widget.setAccessKey(key);
	}

	@Override
	public void setFocus(boolean focused) {
		widget.setFocus(focused);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		// Registered on this composite's element, which is the wrapped widget's element, so DOM
		// focus events from the wrapped widget reach the handler.
		return this.addDomHandler(handler, FocusEvent.getType());	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return this.addDomHandler(handler, BlurEvent.getType());
	}
	
	/**
	 * checks if the entered value for this input field is valid.
	 * In the case of a required field, whitespace is considered an invalid value
	 * Will show an error mark and a tooltip when error is encountered.
	 * @param draft
	 *            true to skip the required value check
	 * @return true if the value is valid
	 */
	public boolean isValidValue(boolean draft)
	{
		// clear any existing errors
		this.clearValidationError();
		
		// check value with widget
		boolean valid = widget.isValidValue();
		// A format error from the widget ends validation before the required check runs. Nothing
		// is added to the shared XPath list in that case.
		if (!valid) {
			return false;
		}
		
		// if a required field not provided, then show an error
		if (!draft && fieldDefinition.isRequired()) {
			// The raw text is checked instead of the typed value, so text made only of whitespace
			// counts as missing.
			String text = widget.getTextValue();
		
			// A recorded XPath bypasses the blank check even when the current text is empty.
			if (!containsXpath(fieldDefinition.getXPath()))
			{
				if(text == null || text.trim().isEmpty())
				{	
	            	String tooltip = "Value is required.";
	            	showValidationError(tooltip);
	            	return false;
	            }
            }
			// Runs for every non-draft required field that passes, so the same XPath can be added
			// many times. The list is emptied after this validation run, so a later run checks
			// every field again.
			if (requiredXpathList.isEmpty()) {
				Scheduler.get().scheduleFinally(new ScheduledCommand() {
					@Override
					public void execute() {
						requiredXpathList.clear();
					}
				});
			}
			requiredXpathList.add(fieldDefinition.getXPath());
		}
		return true;
	}
	
	/**
	 * Linear scan with a case-insensitive match. A null argument gives false, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private boolean containsXpath(String requiredXpath)
	{
		
		for(String xPath : requiredXpathList){
			if(xPath.equalsIgnoreCase(requiredXpath)){
				return true;
			}
		}
		return false;
		
	}

	public String getTextValue() {
		return widget.getTextValue();
	}

	public void setTextValue(String textValue) {
		widget.setTextValue(textValue);
	}

	/**
	 * Shows a validation error indication on the widget
	 * 
	 * @param toolTip
	 *            the updated tool tip to display
	 */
	public void showValidationError(String toolTip) {
		widget.showValidationError(toolTip);
	}

	/**
	 * Clears all validation error indications on the widget
	 */
	public void clearValidationError() {
		widget.clearValidationError();
	}
	
	public boolean hasValidationError() {
		return widget.hasValidationError();
	}

	public boolean isReadOnly() {
		return widget.isReadOnly();
	}

	/**
	 * Updates the read-only state of the widget. All edit control are disabled
	 * 
	 * @param readOnly
	 *            indicates if the widget is read only
	 */
	public void setReadOnly(boolean readOnly) {
		widget.setReadOnly(readOnly);
	}
	
	public boolean isEnabled() {
		return widget.isEnabled();
	}

	/**
	 * Enables/Disables a widget (actually makes the wrapper's HTML element read only)
	 * 
	 * @param enabled
	 *            true to enable and false to disable
	 */
	public void setEnabled(boolean enabled) {
		widget.setEnabled(enabled);	}


	/**
	 * @return the tool tip of the widget
	 */
	public String getToolTip() {
		return widget.getToolTip();
	}

	/**
	 * 
	 * @param toolTip
	 *            the tool tip to display
	 */
	public void setToolTip(String toolTip) {
		widget.setToolTip(toolTip);
	}
	
	public String getErrorToolTip() {
		return widget.getErrorToolTip();
	}
	
	public void setErrorToolTip(String errorToolTip) {
		widget.setErrorToolTip(errorToolTip);
	}
	
	
	public String getCurrentToolTip() {
		return widget.getCurrentToolTip();
	}

}
