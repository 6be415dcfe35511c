/*
 * Puts a converted value into a text area of several lines; all the conversion and state handling
 * comes from the base class.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.user.client.ui.TextArea;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

/**
 * A typed value in a text area of several lines.
 */
public class TypedTextAreaWidget<DataType> extends TypedTextWidgetBase<DataType> {

	public TypedTextAreaWidget(IValueConverter<DataType> converter) {
		super(new TextArea(), converter);
	}

	/**
	 * The cast always holds, because the constructor hands the base class a TextArea.
	 */
	public void setVisibleLines(int lines) {
		((TextArea) widget).setVisibleLines(lines);
	}

	public void setCharacterWidth(int width) {
		((TextArea) widget).setCharacterWidth(width);
	}
}
