package com.sysavio.cms.portal.content.client.title.service;

import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Exception that is safe to pass to the client for display as validation messages.
 * Validation messages are contained in the <code>messages</code> property.
 */
public class TitleValidationUIException extends NeptuneException {

	private static final long serialVersionUID = 4304439955767232626L;

	/** list of validation messages. */
	private List<UITitleValidationMessage> messages;

	/** indicated the severity of this validation message. */
	private boolean fatal = false;

	/** Constructor for GWT */
	public TitleValidationUIException() {}

	/**
	 * The list is stored as passed and may be null. getValidationMessages then returns null.
	 */
	public TitleValidationUIException(List<UITitleValidationMessage> messages) {
		this.messages = messages;
	}

	public TitleValidationUIException(List<UITitleValidationMessage> messages, String message) {
		super(message);
		this.messages = messages;
	}

	/**
	 * sets this validation message severity and localized message string.
	 * @param messages list of messages to display.
	 * @param isFatal true if more than just warnings are present.
	 * @param message the general message to display (localized)
	 */
	public TitleValidationUIException(List<UITitleValidationMessage> messages, boolean isFatal, String message) {
		super(message);
		// Only this constructor can mark the exception fatal. All others leave fatal false,
		// meaning warnings only.
		fatal = isFatal;
		this.messages = messages;
	}

    /**
     * Gets the list of validation messages contained in this exception
     * @return <code>List</code> of <code>UITitleValidationMessage</code> objects.
     */
	public List<UITitleValidationMessage> getValidationMessages() {
		return messages;
	}

	public boolean isFatal() {
		return fatal;
	}

}
