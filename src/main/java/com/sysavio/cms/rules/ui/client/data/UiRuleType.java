/*
 * Distinguishes standard rules from custom rules, and UiStandardRule reports STANDARD_RULE.
 */
package com.sysavio.cms.rules.ui.client.data;

public enum UiRuleType {
	STANDARD_RULE, CUSTOM_RULE 
}
