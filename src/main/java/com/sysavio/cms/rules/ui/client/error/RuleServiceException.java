package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * A mechanism to throw a UI exception to the UI.
 * 
 */
public class RuleServiceException extends NeptuneException {

	private static final long serialVersionUID = 6257157398784268157L;
	/**
	 * This stays null unless the list constructor or setReason supplies it.
	 */
	private List<UIRuleServiceErrorMessage> reason;

	/**
	 * Default constructor for serialization.
	 */
	public RuleServiceException() {

	}

	/**
	 * Constructor which takes a string message.
	 * @param message String.
	 */
	public RuleServiceException(String message) {
		super(message);
	}
	
	/**
	 * Constructor which takes error details.
	 */
	public RuleServiceException(List<UIRuleServiceErrorMessage> reason) {
		// No message reaches the superclass here; the error details live only in reason.
		setReason(reason);
	}

	/**
	 * @param reason the reason to set
	 */
	public void setReason(List<UIRuleServiceErrorMessage> reason) {
		this.reason = reason;
	}

	/**
	 * @return the reason
	 */
	public List<UIRuleServiceErrorMessage> getReason() {
		return reason;
	}

}
