package com.sysavio.metadatamanager.util;

/**
 * Thrown when a text is not a date in a known format.
 */
public class DateParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DateParseException(String message) {
		super(message);
	}
}
