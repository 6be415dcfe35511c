/*
 * Converts date text between an input pattern for stored values and an output pattern for display,
 * using GWT DateTimeFormat. Converting from stored to display falls back to the original text when
 * parsing fails. Converting from display to stored, and from text to Date, raise
 * ValueFormatException instead. Every text conversion trims its input and maps null or blank text
 * to null.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.converter;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 * Converts the input string into a date based on the input format.
 */
public class DateConverter implements IDateConverter {
	private String inputFormat;
	private String outputFormat;

	public DateConverter(String inputFormat, String outputFormat) {
		this.inputFormat = inputFormat;
		this.outputFormat = outputFormat;
	}

	public String getInputFormat() {
		return inputFormat;
	}

	public String getDisplayFormat() {
		return outputFormat;
	}

	public String getStringValue(String typedValue) {
		String value = null;

		try {
			value = convert(typedValue, inputFormat, outputFormat);
		} catch (Exception e) {
			// Text that does not parse under the input pattern is shown unchanged rather than
			// rejected.
			value = typedValue;
		}

		return value;
	}

	public String getTypedValue(String value) throws ValueFormatException {
		String convertedValue = null;

		try {
			// Runs in the reverse direction: it parses with the display pattern and formats with
			// the input pattern. With patterns HH:mm:ss and HH:mm, "14:05" becomes "14:05:00".
			convertedValue = convert(value, outputFormat, inputFormat);
		} catch (Exception e) {
			throw new ValueFormatException("Failed to convert value(" +
					value + ") with format(" + outputFormat + ") into date with format(" +
					inputFormat + ").");
		}

		return convertedValue;
	}

	public Date getDateForInputValue(String value) {
		return getDateForValue(value, inputFormat);
	}

	public Date getDateForDisplayValue(String value) {
		return getDateForValue(value, outputFormat);
	}

	public String getInputValue(Date date) {
		return convert(date, inputFormat);
	}

	public String getDisplayValue(Date date) {
		return convert(date, outputFormat);
	}

	private Date getDateForValue(String value, String format) {
		Date date = null;

		try {
			date = convert(value, format);
		} catch (Exception e) {
			throw new ValueFormatException("Failed to convert value(" +
					value + ") with format(" + format + ") into date.");
		}

		return date;
	}

	private String convert(String value, String inFormat, String outFormat) {
		Date date = convert(value, inFormat);
		return convert(date, outFormat);
	}

	private Date convert(String value, String formatPattern) {
		// Blank text yields null, and the Date-to-text overload passes null on as null, so a blank
		// field converts to null in either direction.
		if ((value == null) || (value.trim().length() == 0)) {
			return null;
		}
		value = value.trim();

		DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
		// parseStrict throws when the text does not match the pattern, and the callers above turn
		// that into a fallback or a ValueFormatException.
		return format.parseStrict(value);
	}

	private String convert(Date value, String formatPattern) {
		if (value == null) {
			return null;
		}
		DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
		return format.format(value);
	}
}
