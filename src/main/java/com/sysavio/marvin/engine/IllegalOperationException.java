package com.sysavio.marvin.engine;

/**
 * An operator is used on a data type that it does not apply to.
 */
public class IllegalOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalOperationException() {
		super();
	}

	public IllegalOperationException(String message) {
		super(message);
	}
}
