package com.sysavio.marvin.services.customrules;

/**
 * A custom rule cannot be found, loaded or given its parameters.
 */
public class CustomRuleLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomRuleLoadException(String message) {
		super(message);
	}

	public CustomRuleLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
