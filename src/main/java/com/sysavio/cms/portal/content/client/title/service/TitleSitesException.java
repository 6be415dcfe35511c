/*
 * Exception for the site editor that carries a message plus a flag saying whether that message is
 * already localized; the message-only constructor leaves the flag false.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Used for checked exceptions on the CMS site editor side
 */
public class TitleSitesException extends NeptuneException {

	private static final long serialVersionUID = 9134653148454094047L;
	
	/**
	 * Only the two-argument constructor can set this to true.
	 */
	private boolean localizedMessage = false;

	public TitleSitesException() {
		super();
	}

	public TitleSitesException(String message) {
		this(message, false);
	}
	
	public TitleSitesException(String message, boolean isLocalizedMessage) {
		super(message);
		this.localizedMessage = isLocalizedMessage;
	}

	public boolean isLocalizedMessage() {
		return localizedMessage;
	}
}
