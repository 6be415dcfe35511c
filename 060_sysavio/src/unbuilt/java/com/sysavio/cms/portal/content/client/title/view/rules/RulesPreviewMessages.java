/*
 * Declares localized message lookups for the rules preview: headers that take a rule name, and
 * labels for before and after normalization.
 */
package com.sysavio.cms.portal.content.client.title.view.rules;

import com.google.gwt.i18n.client.Messages;

public interface RulesPreviewMessages extends Messages {

	String globalRulePreviewHeaderMessage(String ruleName);
	String siteRulePreviewHeaderMessage(String ruleName);
	String allSiteRulesPreviewHeaderMessage(String ruleName);
	
	String rulePreviewBeforeNormalization();
	String rulePreviewAfterNormalization();
	
}
