/*
 * Converts between text and Integer values: blank or null text means no value, trimmed text is
 * parsed, and a bad number becomes a ValueFormatException.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Converts between text and Integer values. Blank text is no value.
 */
public class IntegerConverter implements IValueConverter<Integer> {

	public String getStringValue(Integer typedValue) {
		return (typedValue == null) ? null : typedValue.toString();
	}

	public Integer getTypedValue(String value) throws ValueFormatException {
		if ((value == null) || (value.trim().length() == 0)) {
			return null;
		}
		try {
			// Decimals are refused, so "3.0" fails. Values beyond the int range also fail, for
			// example "2147483648".
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			// The NumberFormatException is replaced, so callers only ever need to catch
			// ValueFormatException.
			throw new ValueFormatException("Failed to convert value(" + value + ") into an integer.");
		}
	}
}
