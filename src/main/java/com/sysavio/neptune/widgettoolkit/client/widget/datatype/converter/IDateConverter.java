package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import java.util.Date;

/**
 * The date converter supports 3 different formats: input,
 * display, and java date.
 */
public interface IDateConverter extends IValueConverter<String> {

	/**
	 * The input format that is used to convert the date for the
	 * application.
	 */
	String getInputFormat();

	/**
	 * The display format that is used to convert the date into
	 * the users format.
	 */
	String getDisplayFormat();

	/**
	 * Returns the date value for the specified date value, converted
	 * from the internal properties input format.
	 */
	Date getDateForInputValue(String value) throws ValueFormatException;

	/**
	 * Returns the date value for the specified date value, converted
	 * from the internal properties display format.
	 */
	Date getDateForDisplayValue(String value) throws ValueFormatException;

	/**
	 * Returns the string value for the specified date using the
	 * date converters input format.
	 */
	String getInputValue(Date date);

	/**
	 * Returns the string value for the specified date using the
	 * date converters display format.
	 */
	String getDisplayValue(Date date);

}
