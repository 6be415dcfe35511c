package com.ericsson.cms.me.exception;

/**
 * A metadata enhancement request failed (no plug-in for a profile, or the plug-in's search
 * failed).
 */
public class MetadataEnhancementException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetadataEnhancementException(String message) {
		super(message);
	}

	public MetadataEnhancementException(String message, Throwable cause) {
		super(message, cause);
	}
}
