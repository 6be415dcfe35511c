package com.sysavio.marvin.rules.action;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation action provides interface for dynamic handling warnings errors and notices
 *
 */
public class ValidationActions {

	/**
	 * Messages are kept in the order they were raised. Nothing here clears them, so one instance
	 * collects messages across calls until setMessages replaces the list.
	 */
	private List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

	/**
	 * simple warning not connected to any part of metadata
	 * @param message
	 */
	public void raiseWarning(String message) {
		raiseMessage(ValidationMessageType.Warning, message);
	}

	/**
	 * warning with reference in the metadata
	 * @param message
	 * @param xpath
	 */
	public void raiseWarning(String message, String xpath) {
		raiseMessage(ValidationMessageType.Warning, message, xpath);
	}
	
	/**
	 * simple error not connected to any part of metadata
	 * @param message
	 */
	public void raiseError(String message) {
		raiseMessage(ValidationMessageType.Error, message);
	}
	
	/**
	 * error with reference in the metadata
	 * @param message
	 * @param xpath
	 */
	public void raiseError(String message, String xpath) {
		raiseMessage(ValidationMessageType.Error, message, xpath);
	}
	
	/**
	 * simple info not connected to any part of metadata
	 * @param message
	 */
	public void raiseInfo(String message) {
		raiseMessage(ValidationMessageType.Info, message);
	}

	/**
	 * info with reference in the metadata
	 * @param message
	 * @param xpath
	 */
	public void raiseInfo(String message, String xpath) {
		raiseMessage(ValidationMessageType.Info, message, xpath);
	}

	/**
	 * construct and add message to list of validation messages
	 * @param messageType
	 * @param message
	 * @param xpath
	 */
	private void raiseMessage(ValidationMessageType messageType, String message, String xpath) {
		// Keeps the xpath so the message can point at a place in the metadata.
		messages.add((new ValidationMessage(messageType, message, xpath)));
	}
	
	/**
	 * construct and add message to list of validation messages
	 * @param messageType
	 * @param message
	 */
	private void raiseMessage(ValidationMessageType messageType, String message) {
		// Leaves xpath null. A null xpath marks a message that is not tied to any part of the
		// metadata.
		messages.add((new ValidationMessage(messageType, message)));
	}
	
	/**
	 * Utility method for printing validation messages for testing and debugging
	 */
	public void printMessages() {
		for(ValidationMessage message:messages) {
			// Only the type and the text are printed. The xpath is left out.
			System.out.println(message.messageType.toString() + ": " + message.getMessage());
		}
	}
	
	/****************************************************
	 * The Validation Message inner class and related
	 */
	
	public void setMessages(List<ValidationMessage> messages) {
		// Stores the given list itself, and later raise calls add into it. Passing null makes
		// every later raise call throw NullPointerException.
		this.messages = messages;
	}

	public List<ValidationMessage> getMessages() {
		// Returns the live list, so changes made by the caller show up in this object.
		return messages;
	}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing ValidationActions
	 * instance.
	 */
	public class ValidationMessage {
		private ValidationMessageType messageType;
		private String xpath;
		private String message;
		
		public ValidationMessage(ValidationMessageType messageType, String message) {
			this.messageType = messageType;
			this.message = message;
		}

		public ValidationMessage(ValidationMessageType messageType, String message, String xpath) {
			this.messageType = messageType;
			this.xpath = xpath;
			this.message = message;
		}

		public void setMessageType(ValidationMessageType messageType) {
			this.messageType = messageType;
		}

		public ValidationMessageType getMessageType() {
			return messageType;
		}

		public void setXpath(String xpath) {
			this.xpath = xpath;
		}

		public String getXpath() {
			return xpath;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
		
	}
	
}
