/*
 * Signals that a requested rule set does not exist; it adds no fields and no message.
 */
package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class RuleSetDoesntExist extends NeptuneException
{
	private static final long serialVersionUID = 1L;
}
