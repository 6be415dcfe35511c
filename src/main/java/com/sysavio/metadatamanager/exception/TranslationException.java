package com.sysavio.metadatamanager.exception;

/**
 * Thrown when a document cannot be translated between a specification and the TTV model.
 */
public class TranslationException extends Exception {

	private static final long serialVersionUID = 1L;
}
