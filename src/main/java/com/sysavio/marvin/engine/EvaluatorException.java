package com.sysavio.marvin.engine;

/**
 * A rule condition or title filter cannot be evaluated on a title (bad value, bad field).
 */
public class EvaluatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluatorException(String message) {
		super(message);
	}

	public EvaluatorException(String message, Throwable cause) {
		super(message, cause);
	}
}
