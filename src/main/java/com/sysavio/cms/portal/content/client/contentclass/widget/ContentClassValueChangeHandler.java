/*
 * Writes widget input back into a content class field and adds an error style to the widget when
 * the value does not parse for the field's data type. Text changes are trimmed. Empty text clears
 * the field and the error, while other text is stored and then checked as an integer, float, time
 * code or timestamp. List box changes store the selected item's value with no check. Timestamps
 * are parsed with the display format and stored in the input format, both taken from the
 * WidgetInfo passed to the second constructor.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.contentclass.model.ContentClassValidator;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIFieldDataType;

import java.util.Date;

public class ContentClassValueChangeHandler implements ValueChangeHandler<String>, ChangeHandler{
	
	private static final String ERROR_STYLE = "WidgetValidationError";
	
	private UIContentClassField field;
	/**
	 * Only the timestamp branch reads this; when it is null, that branch ends in the catch and the
	 * value is marked as an error.
	 */
	private WidgetInfo widgetInfo;
	
	public ContentClassValueChangeHandler(UIContentClassField field){
		this.field = field;
	}
	
	public ContentClassValueChangeHandler(UIContentClassField field, WidgetInfo widgetInfo){
		this(field);
		this.widgetInfo = widgetInfo;
	}
	

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		Widget widget = (Widget)event.getSource();
		String value = event.getValue();
		setValueAndValidate(widget, value);
	}
	
	@Override
	public void onChange(ChangeEvent event){
		
		Object source = event.getSource();
		if(source instanceof ListBox){
			ListBox listBox = (ListBox)source;
			int idx = listBox.getSelectedIndex();
			// An index of -1 means nothing is selected, and the field is then left unchanged.
			if(idx >= 0){
				String value = listBox.getValue(idx);
				field.setValue(value);
			}
		}
		
	}
	
	private void setValueAndValidate(Widget widget, String value){
		
		if(value != null){
			value = value.trim();
		}
		
		// Whitespace-only input such as "  " trims to empty and clears the field to null rather
		// than to an empty string.
		if(value == null || value.length() < 1){
			field.setValue(null);
			widget.removeStyleName(ERROR_STYLE);
		} else {
			
			// The value is stored before any check, so invalid text is kept in the field and only
			// the style signals the error.
			field.setValue(value);
			
			if(field.getDataType() == UIFieldDataType.INTEGER){ // validate integer
				try{
					// "12" passes, while "1.5" or a number beyond the long range fails.
					Long.parseLong(value);
					widget.removeStyleName(ERROR_STYLE);
				}catch(Exception ex){
					widget.addStyleName(ERROR_STYLE);
				}
			} else	if(field.getDataType() == UIFieldDataType.FLOAT){ // validate float
				try{
					Float.parseFloat(value);
					widget.removeStyleName(ERROR_STYLE);
				}catch(Exception ex){
					widget.addStyleName(ERROR_STYLE);
				}
			} else if( field.getDataType() == UIFieldDataType.TIME){ // validate the TIME
				if( field.isTimeCodeType()){ // validate time code
					if(ContentClassValidator.isTimeCodeValid(value)){
						widget.removeStyleName(ERROR_STYLE);
					}else{
						widget.addStyleName(ERROR_STYLE);
					}
				}else{ // validate time stamp
					// Only a successful strict parse replaces the stored text with the
					// input-format string; on failure the trimmed text stored earlier remains.
					try{
						DateTimeFormat displayFormat = widgetInfo.getDisplayFormat();
						DateTimeFormat inputFormat = widgetInfo.getInputFormat();
						// try to parse
						Date date = displayFormat.parseStrict(value);
						String dateValue = inputFormat.format(date);
						// set data
						field.setValue(dateValue);
						widget.removeStyleName(ERROR_STYLE);
					}catch(Exception ex){
						widget.addStyleName(ERROR_STYLE);
					}
				}
			}
		}

    }
	
}
