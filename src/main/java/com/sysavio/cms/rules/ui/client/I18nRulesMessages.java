/*
 * Produces the rule screens' user-facing messages. Each public method first formats text through
 * the GWT-generated RulesMessages instance, then passes three things to the shared
 * UILocalizedMessageUtil: a key that is spelled exactly like the method's own name, that formatted
 * text, and the method's own arguments in the same order. Both helpers are created once in the
 * constructor and reused by every method, so the constructor must run before any message is
 * requested.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * RulesMessages wrapper to utilize the neptune locTool.
 * 
 */
public class I18nRulesMessages {

	/**
	 * Implementation produced by GWT deferred binding; supplies the formatted text each method
	 * passes on as its default.
	 */
	private RulesMessages messages;

	/**
	 * Shared by every method; it is constructed once with the "rule" argument, so all lookups go
	 * through that single instance.
	 */
	private UILocalizedMessageUtil messageUtil;

	public I18nRulesMessages() {
		messages = GWT.create(RulesMessages.class);
		messageUtil = new UILocalizedMessageUtil("rule");
	}

	/**
	 * Both arguments feed the RulesMessages text and the lookup in the same order (siteName, then
	 * jobList), so a translated pattern's placeholders keep the same positions.
	 */
	public String ruleSiteAssocErr(String siteName, String jobList) {
		String defVal = messages.ruleSiteAssocErr(siteName, jobList);
		// The key must stay identical to the method name; renaming one without the other changes
		// which entry is looked up.
		return messageUtil.getMessage("ruleSiteAssocErr", defVal, siteName, jobList);
	}

	public String templateNotFound(String template) {
		String defVal = messages.templateNotFound(template);
		return messageUtil.getMessage("templateNotFound", defVal, template);
	}

	public String errEnableRuleSets(String ruleSetList) {
		String defVal = messages.errEnableRuleSets(ruleSetList);
		return messageUtil.getMessage("errEnableRuleSets", defVal, ruleSetList);
	}

	public String errDisableRuleSets(String ruleSetList) {
		String defVal = messages.errDisableRuleSets(ruleSetList);
		return messageUtil.getMessage("errDisableRuleSets", defVal, ruleSetList);
	}

	/**
	 * Messages with no parameters pass only the key and the formatted default.
	 */
	public String ruleSetsEnabled() {
		String defVal = messages.ruleSetsEnabled();
		return messageUtil.getMessage("ruleSetsEnabled", defVal);
	}

	public String ruleSetsDisabled() {
		String defVal = messages.ruleSetsDisabled();
		return messageUtil.getMessage("ruleSetsDisabled", defVal);
	}

	public String ruleSetsDeleted() {
		String defVal = messages.ruleSetsDeleted();
		return messageUtil.getMessage("ruleSetsDeleted", defVal);
	}

	public String onlyEnabledRulesCanBeDisabled() {
		String defVal = messages.onlyEnabledRulesCanBeDisabled();
		return messageUtil.getMessage("onlyEnabledRulesCanBeDisabled", defVal);
	}

	public String onlyDisabledRulesCanBeEnabled() {
		String defVal = messages.onlyDisabledRulesCanBeEnabled();
		return messageUtil.getMessage("onlyDisabledRulesCanBeEnabled", defVal);
	}

	public String modeIsNotSelected(String criteriaMode) {
		String defVal = messages.modeIsNotSelected(criteriaMode);
		return messageUtil.getMessage("modeIsNotSelected", defVal, criteriaMode);
	}

	public String noViewPermissionRulesPreview() {
		String defVal = messages.noViewPermissionRulesPreview();
		return messageUtil.getMessage("noViewPermissionRulesPreview", defVal);
	}

	public String operatorNotSupportSelectedRHSField(String fieldName) {
		String defVal = messages.operatorNotSupportSelectedRHSField(fieldName);
		return messageUtil.getMessage("operatorNotSupportSelectedRHSField", defVal, fieldName);
	}

	/**
	 * The count is an int, so it goes to both calls as a number rather than as preformatted text.
	 */
	public String matchingRecordCount(int count) {
		String defVal = messages.matchingRecordCount(count);
		return messageUtil.getMessage("matchingRecordCount", defVal, count);
	}

	public String siteDeleted(String value) {
		String defVal = messages.siteDeleted(value);
		return messageUtil.getMessage("siteDeleted", defVal, value);
	}

	public String msoDeleted(String value) {
		String defVal = messages.msoDeleted(value);
		return messageUtil.getMessage("msoDeleted", defVal, value);
	}

	public String fieldDeleted(String value) {
		String defVal = messages.fieldDeleted(value);
		return messageUtil.getMessage("fieldDeleted", defVal, value);
	}

	public String contentClassDelete(String value) {
		String defVal = messages.contentClassDelete(value);
		return messageUtil.getMessage("contentClassDelete", defVal, value);
	}

	public String customRuleDelete(String value) {
		String defVal = messages.customRuleDelete(value);
		return messageUtil.getMessage("customRuleDelete", defVal, value);
	}

	public String siteNotExistInThisRevision(String value) {
		String defVal = messages.siteNotExistInThisRevision(value);
		return messageUtil.getMessage("siteNotExistInThisRevision", defVal, value);
	}

	public String msoNotExistInThisRevision(String value) {
		String defVal = messages.msoNotExistInThisRevision(value);
		return messageUtil.getMessage("msoNotExistInThisRevision", defVal, value);
	}

	public String customRuleNotExist(String value) {
		String defVal = messages.customRuleNotExist(value);
		return messageUtil.getMessage("customRuleNotExist", defVal, value);
	}

	public String revisionHeaderSuffix(int value) {
		String defVal = messages.revisionHeaderSuffix(value);
		return messageUtil.getMessage("revisionHeaderSuffix", defVal, value);
	}

	/**
	 * The two revision numbers reach both calls in the same order; swapping them in one call only
	 * would make the two texts disagree.
	 */
	public String rollbackSuccessMsg(int value1, int value2) {
		String defVal = messages.rollbackSuccessMsg(value1, value2);
		return messageUtil.getMessage("rollbackSuccessMsg", defVal, value1, value2);
	}

	public String rollbackWithInteractionMsg(int value1, int value2) {
		String defVal = messages.rollbackWithInteractionMsg(value1, value2);
		return messageUtil.getMessage("rollbackWithInteractionMsg", defVal, value1, value2);
	}

	/**
	 * Like rollbackSuccessMsg, but with two String values.
	 */
	public String compareHeader(String value1, String value2) {
		String defVal = messages.compareHeader(value1, value2);
		return messageUtil.getMessage("compareHeader", defVal, value1, value2);
	}

	/**
	 * Same pattern as the other methods with the default built inline, and no arguments.
	 */
	public String errDeleteRuleset() {
		return messageUtil.getMessage("errDeleteRuleset", messages.errDeleteRuleset());
	}

	/**
	 * The replaceable text is given to both calls, so the default and the looked-up message carry
	 * the same value.
	 */
	public String inputOrderTextError(String replaceable) {
		String defVal = messages.inputOrderTextError(replaceable);
		return messageUtil.getMessage("inputOrderTextError", defVal, replaceable);
	}
}
