/*
 * Converts between text and Float values: blank or null text means no value, trimmed text is
 * parsed, and a bad number becomes a ValueFormatException.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Converts between text and Float values. Blank text is no value.
 */
public class FloatConverter implements IValueConverter<Float> {

	public String getStringValue(Float typedValue) {
		// Java's Float text is used, for example 2.5f gives "2.5" and 1e10f gives "1.0E10".
		return (typedValue == null) ? null : typedValue.toString();
	}

	public Float getTypedValue(String value) throws ValueFormatException {
		if ((value == null) || (value.trim().length() == 0)) {
			return null;
		}
		try {
			// Only the surrounding spaces are removed, so " 2.5 " gives 2.5.
			return Float.valueOf(value.trim());
		} catch (NumberFormatException e) {
			// The message quotes the untrimmed text exactly as it was entered.
			throw new ValueFormatException("Failed to convert value(" + value + ") into a number.");
		}
	}
}
