package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.marvin.udt.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * DSL actions related to creating a set of predefined Validation actions, whose states
 * are all contained as variables that can be acted upon by users.
 *
 */
@ActionAnnotations(name="VALIDATION")
public class ValidationActions extends Action {
	private List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

	public ValidationActions()
	{}

	@ActionAnnotations.Action(name="raiseWarningLabel", parms="message", parmLabels={""})
	public ValidationMessage raiseWarning(String message) {
		return raiseMessage(ValidationMessageType.Warning, message);
	}

	@ActionAnnotations.Action(name="raiseErrorLabel", parms="message", parmLabels={""})
	public ValidationMessage raiseError(String message) {
		return raiseMessage(ValidationMessageType.Error, message);
	}

	@ActionAnnotations.Action(name="raiseInfoLabel", parms={"message"})
	public ValidationMessage raiseInfo(String message) {
		return raiseMessage(ValidationMessageType.Info, message);
	}

	/**
	 * Every raised message is kept in order and also returned, so it can be printed at cleanup.
	 */
	public ValidationMessage raiseMessage(ValidationMessageType vmt, String message) {
		ValidationMessage vm = new ValidationMessage(vmt, message);
		messages.add(vm);
		return vm;
	}

	/**
	 * Global method for printing out any messages accumulated as part of the
	 * execution of the rules engine response suite for a specific object
	 */
	public void printMessages() {
		for (ValidationMessage message : messages)
			System.out.println(message.getMessage());
	}

	/**
	 * Writes each collected message to standard output.
	 */
	@Override
	public void cleanUpAction()
	{
		printMessages();
	}

	/**
	 * Replace the updated message list with the original list
	 * @param messages
	 *            the messages to set
	 */
	public void setMessages(List<ValidationMessage> messages)
	{
		// Replaces the list by reference. Later raise calls append to the supplied list, so it
		// must be mutable.
		this.messages = messages;
	}

	/**
	 * Return the list of all the updated messages
	 * @return the messages
	 */
	public List<ValidationMessage> getMessages()
	{
		// Returns the live list; callers see later raised messages.
		return messages;
	}
}
