/*
 * Carries a list of UIRuleServiceErrorMessage entries as the reason a rule service call failed, so
 * several errors can travel in one NeptuneException.
 */
package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Exception carrying a list of UIRuleServiceErrorMessage reasons.
 *
 */
public class RuleServiceException extends NeptuneException
{
	private static final long serialVersionUID = 6257157398784268157L;

	/**
	 * Stays null when the no-argument constructor is used and setReason is never called.
	 */
	private List<UIRuleServiceErrorMessage> reason;
	
	public RuleServiceException()
	{
		super();
	}
	
	public RuleServiceException(List<UIRuleServiceErrorMessage> msgList)
	{
		setReason(msgList);
	}
	
	public void setReason(List<UIRuleServiceErrorMessage> reason)
	{
		this.reason = reason;
	}


	public List<UIRuleServiceErrorMessage> getReason()
	{
		return reason;
	}
	
}
