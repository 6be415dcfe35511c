/*
 * Supplies display text for title rule criteria, operators and title fields by combining a
 * GWT-generated TitleConstants implementation with a UILocalizedMessageUtil created with
 * "content". Each named accessor reads its compiled default from messages and passes it, with a
 * key spelled like the method name, to messageUtil.getMessage, returning that result. The two
 * instance fields are the only shared state and need no setup beyond construction. getString
 * serves keys chosen at runtime and, when the compiled resources lack the key, uses the key itself
 * as the default.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

public class I18nTitleConstants {

	/**
	 * GWT.create yields the deferred-binding implementation of TitleConstants; every default
	 * string in this class, including those fetched by getString, comes through this one instance.
	 */
	private TitleConstants messages = (TitleConstants) GWT.create(TitleConstants.class);
	/**
	 * All keyed lookups here go through a helper built with "content", not the "rule" helper of
	 * I18nNormalizationActionConstants, so the same key string in both classes is resolved by
	 * different helper instances.
	 */
	private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("content");

	/**
	 * The default is fetched before the keyed lookup on every call; no result is cached, so each
	 * call repeats both steps and returns whatever getMessage yields at that moment.
	 */
	public String equal() {
		String defVal = messages.equal();
		return messageUtil.getMessage("equal", defVal);
	}

	public String notEqual() {
		String defVal = messages.notEqual();
		return messageUtil.getMessage("notEqual", defVal);
	}

	public String lessThan() {
		String defVal = messages.lessThan();
		return messageUtil.getMessage("lessThan", defVal);
	}

	public String greaterThan() {
		String defVal = messages.greaterThan();
		return messageUtil.getMessage("greaterThan", defVal);
	}

	public String lessThanEqual() {
		String defVal = messages.lessThanEqual();
		return messageUtil.getMessage("lessThanEqual", defVal);
	}

	public String greaterThanEqual() {
		String defVal = messages.greaterThanEqual();
		return messageUtil.getMessage("greaterThanEqual", defVal);
	}

	public String contains() {
		String defVal = messages.contains();
		return messageUtil.getMessage("contains", defVal);
	}

	public String doesNotContain() {
		String defVal = messages.doesNotContain();
		return messageUtil.getMessage("doesNotContain", defVal);
	}

	public String listContains() {
		String defVal = messages.listContains();
		return messageUtil.getMessage("listContains", defVal);
	}

	public String doesNotListContain() {
		String defVal = messages.doesNotListContain();
		return messageUtil.getMessage("doesNotListContain", defVal);
	}

	/**
	 * The key is the bare word "in"; an entry must use that exact string, and notIn is a separate
	 * key, so replacing one leaves the other unchanged.
	 */
	public String in() {
		String defVal = messages.in();
		return messageUtil.getMessage("in", defVal);
	}

	public String notIn() {
		String defVal = messages.notIn();
		return messageUtil.getMessage("notIn", defVal);
	}

	public String validFloatTitle() {
		String defVal = messages.validFloatTitle();
		return messageUtil.getMessage("validFloatTitle", defVal);
	}

	public String validDateTitle() {
		String defVal = messages.validDateTitle();
		return messageUtil.getMessage("validDateTitle", defVal);
	}

	public String validTimeTitle() {
		String defVal = messages.validTimeTitle();
		return messageUtil.getMessage("validTimeTitle", defVal);
	}

	public String validTimeCodeTitle() {
		String defVal = messages.validTimeCodeTitle();
		return messageUtil.getMessage("validTimeCodeTitle", defVal);
	}

	/**
	 * true and false cannot be Java method names, so these accessors and their keys carry a Text
	 * suffix; entries must use "trueText" and "falseText" rather than the bare words.
	 */
	public String trueText() {
		String defVal = messages.trueText();
		return messageUtil.getMessage("trueText", defVal);
	}

	public String falseText() {
		String defVal = messages.falseText();
		return messageUtil.getMessage("falseText", defVal);
	}

	public String isEmpty() {
		String defVal = messages.isEmpty();
		return messageUtil.getMessage("isEmpty", defVal);
	}

	public String isNotEmpty() {
		String defVal = messages.isNotEmpty();
		return messageUtil.getMessage("isNotEmpty", defVal);
	}

	public String startsWith() {
		String defVal = messages.startsWith();
		return messageUtil.getMessage("startsWith", defVal);
	}

	public String endsWith() {
		String defVal = messages.endsWith();
		return messageUtil.getMessage("endsWith", defVal);
	}

	public String evalChildFields() {
		String defVal = messages.evalChildFields();
		return messageUtil.getMessage("evalChildFields", defVal);
	}

	/**
	 * and and or are legal Java method names, unlike true and false, so these keys are the bare
	 * words; orTitle and andTitle below are separate keys with their own defaults.
	 */
	public String and() {
		String defVal = messages.and();
		return messageUtil.getMessage("and", defVal);
	}

	public String or() {
		String defVal = messages.or();
		return messageUtil.getMessage("or", defVal);
	}

	public String addGroup() {
		String defVal = messages.addGroup();
		return messageUtil.getMessage("addGroup", defVal);
	}

	public String addRow() {
		String defVal = messages.addRow();
		return messageUtil.getMessage("addRow", defVal);
	}

	public String orTitle() {
		String defVal = messages.orTitle();
		return messageUtil.getMessage("orTitle", defVal);
	}

	public String andTitle() {
		String defVal = messages.andTitle();
		return messageUtil.getMessage("andTitle", defVal);
	}

	public String matched() {
		String defVal = messages.matched();
		return messageUtil.getMessage("matched", defVal);
	}

	public String ruleValidationBadCriteria() {
		String defVal = messages.ruleValidationBadCriteria();
		return messageUtil.getMessage("ruleValidationBadCriteria", defVal);
	}

	public String lengthEquals() {
		String defVal = messages.lengthEquals();
		return messageUtil.getMessage("lengthEquals", defVal);
	}

	public String lengthLessThan() {
		String defVal = messages.lengthLessThan();
		return messageUtil.getMessage("lengthLessThan", defVal);
	}

	public String lengthGreaterThan() {
		String defVal = messages.lengthGreaterThan();
		return messageUtil.getMessage("lengthGreaterThan", defVal);
	}

	public String totalLengthEquals() {
		String defVal = messages.totalLengthEquals();
		return messageUtil.getMessage("totalLengthEquals", defVal);
	}

	public String totalLengthLessThan() {
		String defVal = messages.totalLengthLessThan();
		return messageUtil.getMessage("totalLengthLessThan", defVal);
	}

	public String totalLengthGreaterThan() {
		String defVal = messages.totalLengthGreaterThan();
		return messageUtil.getMessage("totalLengthGreaterThan", defVal);
	}

	public String regex() {
		String defVal = messages.regex();
		return messageUtil.getMessage("regex", defVal);
	}

	public String isValidTimeCode() {
		String defVal = messages.isValidTimeCode();
		return messageUtil.getMessage("isValidTimeCode", defVal);
	}

	public String containsUnparsable() {
		String defVal = messages.containsUnparsable();
		return messageUtil.getMessage("containsUnparsable", defVal);
	}

	/**
	 * The three today comparisons are keys separate from lessThan, greaterThan and equal, so their
	 * text is replaced independently of the plain comparisons.
	 */
	public String lessThanToday() {
		String defVal = messages.lessThanToday();
		return messageUtil.getMessage("lessThanToday", defVal);
	}

	public String greaterThanToday() {
		String defVal = messages.greaterThanToday();
		return messageUtil.getMessage("greaterThanToday", defVal);
	}

	public String equalToToday() {
		String defVal = messages.equalToToday();
		return messageUtil.getMessage("equalToToday", defVal);
	}

	public String validStringTitle() {
		String defVal = messages.validStringTitle();
		return messageUtil.getMessage("validStringTitle", defVal);
	}

	public String caseInsensitive() {
		String defVal = messages.caseInsensitive();
		return messageUtil.getMessage("caseInsensitive", defVal);
	}

	public String fieldInvalid() {
		String defVal = messages.fieldInvalid();
		return messageUtil.getMessage("fieldInvalid", defVal);
	}

	/**
	 * Each tier comparison has its own key, parallel to the tier replace labels in
	 * I18nNormalizationActionConstants but resolved through the "content" helper rather than the
	 * "rule" one.
	 */
	public String tier1Equals() {
		String defVal = messages.tier1Equals();
		return messageUtil.getMessage("tier1Equals", defVal);
	}

	public String tier2Equals() {
		String defVal = messages.tier2Equals();
		return messageUtil.getMessage("tier2Equals", defVal);
	}

	public String tier3Equals() {
		String defVal = messages.tier3Equals();
		return messageUtil.getMessage("tier3Equals", defVal);
	}

	public String tier4Equals() {
		String defVal = messages.tier4Equals();
		return messageUtil.getMessage("tier4Equals", defVal);
	}

	public String addComplexCriterion() {
		String defVal = messages.addComplexCriterion();
		return messageUtil.getMessage("addComplexCriterion", defVal);
	}

	public String addCriterion() {
		String defVal = messages.addCriterion();
		return messageUtil.getMessage("addCriterion", defVal);
	}

	public String removeCriteria() {
		String defVal = messages.removeCriteria();
		return messageUtil.getMessage("removeCriteria", defVal);
	}

	public String removeCriterion() {
		String defVal = messages.removeCriterion();
		return messageUtil.getMessage("removeCriterion", defVal);
	}

	/**
	 * not is also allowed as a method name and key; toggleButtonNot further down is a different
	 * key, so each keeps its own result.
	 */
	public String not() {
		String defVal = messages.not();
		return messageUtil.getMessage("not", defVal);
	}

	public String titleStatus() {
		String defVal = messages.titleStatus();
		return messageUtil.getMessage("titleStatus", defVal);
	}

	public String titleId() {
		String defVal = messages.titleId();
		return messageUtil.getMessage("titleId", defVal);
	}

	public String missingContent() {
		String defVal = messages.missingContent();
		return messageUtil.getMessage("missingContent", defVal);
	}

	public String numInstancesEqual() {
		String defVal = messages.numInstancesEqual();
		return messageUtil.getMessage("numInstancesEqual", defVal);
	}

	public String numInstancesGreaterThan() {
		String defVal = messages.numInstancesGreaterThan();
		return messageUtil.getMessage("numInstancesGreaterThan", defVal);
	}

	public String numInstancesLessThan() {
		String defVal = messages.numInstancesLessThan();
		return messageUtil.getMessage("numInstancesLessThan", defVal);
	}

	public String between() {
		String defVal = messages.between();
		return messageUtil.getMessage("between", defVal);
	}

	public String contentClass() {
		String defVal = messages.contentClass();
		return messageUtil.getMessage("contentClass", defVal);
	}

	public String timeLessThan() {
		String defVal = messages.timeLessThan();
		return messageUtil.getMessage("timeLessThan", defVal);
	}

	public String timeGreaterThan() {
		String defVal = messages.timeGreaterThan();
		return messageUtil.getMessage("timeGreaterThan", defVal);
	}

	public String timeEquals() {
		String defVal = messages.timeEquals();
		return messageUtil.getMessage("timeEquals", defVal);
	}

	public String field() {
		String defVal = messages.field();
		return messageUtil.getMessage("field", defVal);
	}

	public String value() {
		String defVal = messages.value();
		return messageUtil.getMessage("value", defVal);
	}

	public String episode() {
		String defVal = messages.episode();
		return messageUtil.getMessage("episode", defVal);
	}

	public String series() {
		String defVal = messages.series();
		return messageUtil.getMessage("series", defVal);
	}

	public String titleTypeLabel() {
		String defVal = messages.titleTypeLabel();
		return messageUtil.getMessage("titleTypeLabel", defVal);
	}

	public String masterTitleId() {
		String defVal = messages.masterTitleId();
		return messageUtil.getMessage("masterTitleId", defVal);
	}

	public String distributionStatus() {
		String defVal = messages.distributionStatus();
		return messageUtil.getMessage("distributionStatus", defVal);
	}

	public String distributionDate() {
		String defVal = messages.distributionDate();
		return messageUtil.getMessage("distributionDate", defVal);
	}

	public String siteTitleDistributionUpdatedTime() {
		String defVal = messages.siteTitleDistributionUpdatedTime();
		return messageUtil.getMessage("siteTitleDistributionUpdatedTime", defVal);
	}

	public String distributionSiteName() {
		String defVal = messages.distributionSiteName();
		return messageUtil.getMessage("distributionSiteName", defVal);
	}

	public String trackingSiteName() {
		String defVal = messages.trackingSiteName();
		return messageUtil.getMessage("trackingSiteName", defVal);
	}

	public String processingStatus() {
		String defVal = messages.processingStatus();
		return messageUtil.getMessage("processingStatus", defVal);
	}

	public String missing() {
		String defVal = messages.missing();
		return messageUtil.getMessage("missing", defVal);
	}

	public String createDate() {
		String defVal = messages.createDate();
		return messageUtil.getMessage("createDate", defVal);
	}

	public String invalidTimeCodeTitle() {
		String defVal = messages.invalidTimeCodeTitle();
		return messageUtil.getMessage("invalidTimeCodeTitle", defVal);
	}

	public String retirementDate() {
		String defVal = messages.retirementDate();
		return messageUtil.getMessage("retirementDate", defVal);
	}

	public String toggleButtonIs() {
		String defVal = messages.toggleButtonIs();
		return messageUtil.getMessage("toggleButtonIs", defVal);
	}

	public String toggleButtonNot() {
		String defVal = messages.toggleButtonNot();
		return messageUtil.getMessage("toggleButtonNot", defVal);
	}

	/**
	 * buttonAddRow and addRow are distinct keys, so a replacement stored for addRow does not reach
	 * buttonAddRow.
	 */
	public String buttonAddRow() {
		String defVal = messages.buttonAddRow();
		return messageUtil.getMessage("buttonAddRow", defVal);
	}

	/**
	 * The key doubles as the starting default: if messages.getString throws
	 * MissingResourceException, defVal stays equal to the key. For example,
	 * getString("seasonLabel") with no compiled entry calls getMessage("seasonLabel",
	 * "seasonLabel") and returns whatever that yields, instead of passing an exception to the
	 * caller.
	 */
	public String getString(String key) {
		String defVal = key;
		try {
			// Only MissingResourceException is caught; any other exception thrown by this lookup
			// still reaches the caller, and getMessage is then skipped.
			defVal = messages.getString(key);
		} catch (final MissingResourceException e) {
			// this field was not added to the properties file
		}
		// Reached both when the compiled default was found and after the catch, so getMessage is
		// asked for the key in either case.
		return messageUtil.getMessage(key, defVal);
	}

	/**
	 * Written as a single call, but Java evaluates the arguments first, so
	 * messages.failToInitAssetTable() still runs before getMessage, keeping the same two-step
	 * order as the other accessors.
	 */
	public String failToInitAssetTable() {
		return messageUtil.getMessage("failToInitAssetTable", messages.failToInitAssetTable());
	}

}
