package com.sysavio.marvin.udt;

/**
 * Represents a message that is returned from rules validation. It is intended
 * that the message contained in an ValidationMessage is to be displayed in the 
 * user interface.
 */
public class ValidationMessage extends ActionMessage {

	private ValidationMessageType messageType;

	/**
	 * The type decides how the UI presents the message. The text itself is held by ActionMessage.
	 */
	public ValidationMessage(ValidationMessageType messageType, 
	                         String message) {

		super(message);
		this.messageType = messageType;
	}

	public void setMessageType(ValidationMessageType messageType) {
		this.messageType = messageType;
	}

	public ValidationMessageType getMessageType() {
		return messageType;
	}
}
