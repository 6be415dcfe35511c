/*
 * Unchecked exception that carries a message, a cause or both; every constructor passes its
 * arguments straight to RuntimeException, so callers need not declare it.
 */
package com.sysavio.marvin.exception;

public class BuildRuleTextSearchDocumentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BuildRuleTextSearchDocumentException() {
	}

	/**
	 * Lets callers turn off suppressed exceptions and stack trace capture.
	 */
	public BuildRuleTextSearchDocumentException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public BuildRuleTextSearchDocumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public BuildRuleTextSearchDocumentException(String message) {
		super(message);
	}

	public BuildRuleTextSearchDocumentException(Throwable cause) {
		super(cause);
	}

}
