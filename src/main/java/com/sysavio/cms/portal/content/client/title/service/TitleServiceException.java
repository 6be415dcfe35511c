package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Exception thrown by the title service during processing.
 */
public class TitleServiceException extends NeptuneException {

	private static final long serialVersionUID = 3634653048474094023L;

	/** indicates whether the message is a user visible (localized) message. */
	private boolean localizedMessage = false;

    /** Used by GWT for serialization. */
    public TitleServiceException() {}
	
	/**
	 * Messages from this constructor are marked as not localized. Use the two-argument form for
	 * text meant for users.
	 */
	public TitleServiceException(String message) {
		this(message, false);
	}

	public TitleServiceException(String message, boolean localizedMessage) {
		super(message);
		this.localizedMessage = localizedMessage;
	}

	public boolean isLocalizedMessage() {
		return localizedMessage;
	}

}
