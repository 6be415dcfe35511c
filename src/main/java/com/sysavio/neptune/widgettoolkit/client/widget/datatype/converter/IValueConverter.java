package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Converters are responsible for converting textural input into
 * a non-textual value. They are also responsible for normalizing
 * the value from the non-textual value into some textural string
 * for the application.
 */
public interface IValueConverter<DataType> {

	/**
	 * Normalizes the input value and returns the converted value.
	 */
	public DataType getTypedValue(String value) throws ValueFormatException;

	/**
	 * Normalizes the input value and returns it as a string in a
	 * consistent format.
	 */
	public String getStringValue(DataType value);

}
