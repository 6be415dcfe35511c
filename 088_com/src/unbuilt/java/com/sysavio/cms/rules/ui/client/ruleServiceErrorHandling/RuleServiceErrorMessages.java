/*
 * Declares GWT i18n message lookups that turn rule service error conditions into localized text;
 * GWT generates the implementation, and each method's arguments fill the placeholders of its
 * message.
 */
package com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling;

import com.google.gwt.i18n.client.Messages;

/*
* Interface for i18n converting rule error codes into error messages.
* 
*/
public interface RuleServiceErrorMessages extends Messages
{
	
	String errScheduleModifyNotAuthorized(String jobName);
	
	String errSiteModifyNotAuthorized(String s);
	
	String errScheduleDeleteNotPermitted(String scheduleName);

	String errInvalidSchedule();

	String defaultErrorMessage();

	String errJobIsSecheduledCantDelete(String jobName, String scheduleName);

	String errJobIsSecheduledNeedSchedulable(String jobName);
}
