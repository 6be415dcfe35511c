package com.sysavio.metadatamanager.exception;

/**
 * Thrown by the metadata manager when an asset cannot be stored, read, translated or validated.
 */
public class MetadataException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetadataException(String message) {
		super(message);
	}

	public MetadataException(String message, Throwable cause) {
		super(message, cause);
	}
}
