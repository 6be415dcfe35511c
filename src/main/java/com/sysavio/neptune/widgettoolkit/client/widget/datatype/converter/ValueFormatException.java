package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

/**
 * The exception caused when the original value entered (the source)
 * cannot be reliably converted into the corresponding data type value.
 */
public class ValueFormatException extends RuntimeException {
	private static final long serialVersionUID = 256407555107043675L;

	/**
	 * This is unchecked, so the DateConverter methods can throw it without callers declaring it.
	 */
	public ValueFormatException() {
		super();
	}

	public ValueFormatException(String message) {
		super(message);
	}
	
}
