package com.sysavio.content.lookupkey.service;

/**
 * A lookup key cannot be deleted.
 */
public class LookupKeyDeleteException extends Exception {

	private static final long serialVersionUID = 1L;

	public LookupKeyDeleteException(String message) {
		super(message);
	}
}
