package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Exception thrown when an IO error occurs while reading or writing title asset files.
 */
public class TitleFileIOException extends NeptuneException {

	private static final long serialVersionUID = -6789390807057294394L;

	/** Constructor for GWT */
	public TitleFileIOException() {}
	
	/**
	 * Declared by getAvailableFilePaths on the title view service. The message is passed to
	 * NeptuneException.
	 */
	public TitleFileIOException(String message) {
		super(message);
	}

}
