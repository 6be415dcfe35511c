package com.sysavio.metadatamanager.exception;

/**
 * Thrown when an asset revision that does not exist is asked for.
 */
public class InvalidRevisionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidRevisionException(String message) {
		super(message);
	}
}
