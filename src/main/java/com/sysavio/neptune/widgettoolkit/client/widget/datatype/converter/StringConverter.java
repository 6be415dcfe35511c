package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * This string converter simply provides a place to hang
 * string related methods.
 */
public class StringConverter implements IValueConverter<String> {

	public String getStringValue(String typedValue) {
		return typedValue;
	}

	/**
	 * Values pass through unchanged, including null and surrounding whitespace.
	 */
	public String getTypedValue(String value) {
		return value;
	}

}
