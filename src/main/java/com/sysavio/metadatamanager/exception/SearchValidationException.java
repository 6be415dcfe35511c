package com.sysavio.metadatamanager.exception;

/**
 * Thrown when a search names an asset type or field path that the search schema does not know.
 */
public class SearchValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchValidationException(String message) {
		super(message);
	}
}
