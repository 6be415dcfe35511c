package com.sysavio.metadatamanager.exception;

/**
 * Thrown by the metadata manager when an asset or document search fails.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}
}
