/*
 * Signals a failure while previewing a title; ITitleViewService.previewTitle declares it, and any
 * message given is passed up to NeptuneException.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Exceptions thrown while generating previews of titles.
 */
public class TitlePreviewException extends NeptuneException {

	private static final long serialVersionUID = 6271748950076833281L;

	public TitlePreviewException() {}

	public TitlePreviewException(String message) {
		super(message);
	}

}
