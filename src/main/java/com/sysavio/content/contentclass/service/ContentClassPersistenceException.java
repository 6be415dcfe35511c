package com.sysavio.content.contentclass.service;

/**
 * Thrown when content classes, their partner metadata or their options cannot be read or stored.
 */
public class ContentClassPersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentClassPersistenceException() {
		super();
	}

	public ContentClassPersistenceException(String message) {
		super(message);
	}

	public ContentClassPersistenceException(Throwable cause) {
		super(cause);
	}

	public ContentClassPersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
