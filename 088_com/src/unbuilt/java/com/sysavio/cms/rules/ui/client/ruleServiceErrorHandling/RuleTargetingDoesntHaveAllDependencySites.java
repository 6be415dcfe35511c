package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Thrown when the targeting of a rule does not include all the sites
 * that the rule data depends on.
 *
 */
public class RuleTargetingDoesntHaveAllDependencySites extends NeptuneException {

	private static final long serialVersionUID = 1L;
	public RuleTargetingDoesntHaveAllDependencySites(String message)
	{
		super(message);
	}
	
	/**
	 * Leaves the message unset, and GWT RPC serialization needs this no-argument form.
	 */
	public RuleTargetingDoesntHaveAllDependencySites(){}

}
