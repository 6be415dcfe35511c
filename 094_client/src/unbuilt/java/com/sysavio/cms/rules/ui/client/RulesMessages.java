/*
 * Declares parameterized localized messages through GWT's Messages interface. Each method's
 * arguments are substituted into the locale's pattern for that key by position: the first argument
 * fills {0}, the second fills {1}.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.Messages;

public interface RulesMessages extends Messages
{
	/**
	 * Two placeholders: the rule name fills {0} and the site name fills {1}.
	 */
	String ruleSiteAssocErr(String ruleName, String siteName);
	String templateNotFound(String templateName);

	String errEnableRuleSets(String details);
	String errDisableRuleSets(String details);
	String ruleSetsEnabled();
	String ruleSetsDisabled();
	String ruleSetsDeleted();
	String onlyEnabledRulesCanBeDisabled();
	String onlyDisabledRulesCanBeEnabled();
	String modeIsNotSelected(String mode);
	String noViewPermissionRulesPreview();
	String operatorNotSupportSelectedRHSField(String operator);
	/**
	 * The int argument is formatted as a number in the current locale before it is placed in the
	 * pattern.
	 */
	String matchingRecordCount(int numOfRecord);
	String siteDeleted(String name);
	String msoDeleted(String name);
	String fieldDeleted(String name);
	String contentClassDelete(String name);
	String customRuleDelete(String component);
	
	String siteNotExistInThisRevision(String siteName);
	String msoNotExistInThisRevision(String msoKey);
	String customRuleNotExist(String name);
	
	String revisionHeaderSuffix(int revision);
	
	/**
	 * Both arguments are ints, so each is formatted with the locale's number format.
	 */
	String rollbackSuccessMsg(int ruleId, int oldRevision);
	String rollbackWithInteractionMsg(int oldrevision, int newRevision);
	
	String compareHeader(String oldRevision,String newRevision);
	String errDeleteRuleset();
}
