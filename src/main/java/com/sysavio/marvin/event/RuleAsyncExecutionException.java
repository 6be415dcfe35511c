package com.sysavio.marvin.event;

/**
 * A rules run started from a message or a bulk job failed.
 */
public class RuleAsyncExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleAsyncExecutionException(String message) {
		super(message);
	}

	public RuleAsyncExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
