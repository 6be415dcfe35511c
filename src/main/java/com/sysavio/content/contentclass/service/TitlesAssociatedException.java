package com.sysavio.content.contentclass.service;

/**
 * A content class, or its association with a partner, cannot be removed while titles still use it.
 */
public class TitlesAssociatedException extends ContentClassPersistenceException {

	private static final long serialVersionUID = 1L;

	public TitlesAssociatedException(String message) {
		super(message);
	}
}
