/*
 * Declares GWT i18n message lookups; GWT generates the implementation, which fills each method's
 * String arguments into its localized pattern.
 */
package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.google.gwt.i18n.client.Messages;

public interface RuleServiceErrorMessages extends Messages{
	
	public String errJobIsSecheduledCantDelete(String jobName, String scheduleName);
	
	public String errJobIsSecheduledNeedSchedulable(String jobName);
	
	public String defaultErrorMessage();
}
