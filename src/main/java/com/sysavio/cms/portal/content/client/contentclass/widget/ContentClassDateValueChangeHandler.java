/*
 * Copies a date box's changed value into the content class field. It stores the event value when
 * the box reports it valid, and otherwise the raw typed text, so invalid input still reaches the
 * field.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedDateBoxWidget;

public class ContentClassDateValueChangeHandler implements ValueChangeHandler<String>{
	

	private UIContentClassField field;

	public ContentClassDateValueChangeHandler(UIContentClassField field){
		this.field = field;
	}
	
	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		// The event source must be a TypedDateBoxWidget, or the cast throws.
		TypedDateBoxWidget widget = (TypedDateBoxWidget)event.getSource();
		if(widget.isValidValue()){
			field.setValue(event.getValue());
		}else{
			field.setValue(widget.getTextValue());
		}
	}
}
