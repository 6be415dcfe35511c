/*
 * Puts a converted value into a single-line text box; the conversion and state handling come from
 * the base class.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

/**
 * A typed value in a one-line text box.
 */
public class TypedTextBoxWidget<DataType> extends TypedTextWidgetBase<DataType> {

	public TypedTextBoxWidget(IValueConverter<DataType> converter) {
		super(new TextBox(), converter);
	}

	/**
	 * The cast holds because the constructor passes a TextBox; the limit caps how many characters
	 * can be typed.
	 */
	public void setMaxLength(int length) {
		((TextBox) widget).setMaxLength(length);
	}

	public void setVisibleLength(int length) {
		((TextBox) widget).setVisibleLength(length);
	}
}
