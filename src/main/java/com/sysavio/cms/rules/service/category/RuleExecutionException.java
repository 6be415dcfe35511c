package com.sysavio.cms.rules.service.category;

/**
 * Running a rule set on a title failed.
 */
public class RuleExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuleExecutionException(String message) {
		super(message);
	}

	public RuleExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
