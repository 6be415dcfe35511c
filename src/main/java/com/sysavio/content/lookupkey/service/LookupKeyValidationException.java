/*
 * Holds the reasons as a list. The list constructor uses the list's string form as the message,
 * for example "[a, b]"; the single-message constructor wraps its message in a one-element list.
 */
package com.sysavio.content.lookupkey.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A lookup key failed validation; the messages say why.
 */
public class LookupKeyValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> validationMessages;

	public LookupKeyValidationException(List<String> validationMessages) {
		super(String.valueOf(validationMessages));
		this.validationMessages = validationMessages;
	}

	public LookupKeyValidationException(String message) {
		super(message);
		// A mutable list, so callers can add further messages to it.
		this.validationMessages = new ArrayList<String>();
		this.validationMessages.add(message);
	}

	public List<String> getValidationMessages() {
		return validationMessages;
	}
}
