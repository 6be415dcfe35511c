package com.sysavio.cms.portal.content.client.title.service;

/**
 * Exception thrown when a deleted title is read.
 */
public class ReadDeletedTitleException extends TitleServiceException {

	private static final long serialVersionUID = 6568438043395430900L;

	/**
	 * No-arg constructor, as the other exceptions here provide for GWT serialization.
	 */
	public ReadDeletedTitleException() {

	}

	public ReadDeletedTitleException(String message) {
		super(message);
	}
}
