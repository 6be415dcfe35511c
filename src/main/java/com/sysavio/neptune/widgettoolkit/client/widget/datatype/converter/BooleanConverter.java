/*
 * Converts between Boolean values and text, mapping null to null.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * Converts an input string to a boolean.
 */
public class BooleanConverter implements IValueConverter<Boolean> {

	public String getStringValue(Boolean typedValue) {
		return (typedValue == null) ? null : typedValue.toString();
	}

	public Boolean getTypedValue(String value) {
		// Blank input gives null; trimmed text gives true only for "true" in any case, so "yes"
		// gives false.
		return ((value != null) && (value.trim().length() != 0)) ? new Boolean(value.trim()) : null;
	}

}
