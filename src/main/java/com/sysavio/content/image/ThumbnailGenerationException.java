package com.sysavio.content.image;

/**
 * A thumbnail could not be made or delivered.
 */
public class ThumbnailGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ThumbnailGenerationException(String message) {
		super(message);
	}

	public ThumbnailGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
