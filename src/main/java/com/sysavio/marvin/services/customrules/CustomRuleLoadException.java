package com.sysavio.marvin.services.customrules;

/**
 * A custom rule cannot be found, loaded or given its parameters. Unchecked: the engine lets it
 * end the evaluation of the rule set, and the search-text builder calls the provider in a lambda.
 */
public class CustomRuleLoadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CustomRuleLoadException(String message) {
		super(message);
	}

	public CustomRuleLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
