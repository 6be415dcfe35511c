/*
 * Supplies display text for normalization actions by pairing each string from a GWT-generated
 * NormalizationActionConstants implementation with a lookup through a UILocalizedMessageUtil built
 * with "rule". Every accessor first reads the compiled default from the messages field. It then
 * passes a literal key and that default to messageUtil.getMessage and returns whatever comes back.
 * The two fields are set when an instance is constructed and are the only state; the accessors
 * share them and need no call order. getString does the same for a key chosen at runtime, so
 * callers can reach entries that have no named accessor here.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * This is a wrapper class for the NormalizationActionConstants interface. It
 * contains the same method names, but first it checks to determine if there are
 * any runtime replacements for the default UI text. If there are, then it uses
 * the runtime replacement instead of the default UI.
 */

public class I18nNormalizationActionConstants {

	/**
	 * GWT.create asks GWT deferred binding for an implementation of the interface, so each default
	 * string comes from the compiled locale resources rather than from this class; every new
	 * instance of this wrapper makes its own call here.
	 */
	private NormalizationActionConstants messages = (NormalizationActionConstants) GWT
		.create(NormalizationActionConstants.class);
	/**
	 * The "rule" argument is fixed for every lookup this class makes; I18nTitleConstants builds
	 * its helper with "content" instead, so moving an accessor between the two classes changes
	 * which helper instance resolves its key.
	 */
	private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("rule");

	/**
	 * Pattern shared by every accessor below: the default is read before the keyed lookup, and the
	 * string literal passed as the key is spelled exactly like the method name, so
	 * "normalizationAddFieldLabel" is both the interface method and the key handed to getMessage.
	 */
	public String normalizationAddFieldLabel() {
		String defVal = messages.normalizationAddFieldLabel();
		return messageUtil.getMessage("normalizationAddFieldLabel", defVal);
	}

	public String normalizationChangeLabel() {
		String defVal = messages.normalizationChangeLabel();
		return messageUtil.getMessage("normalizationChangeLabel", defVal);
	}

	public String normalizationPrefixLabel() {
		String defVal = messages.normalizationPrefixLabel();
		return messageUtil.getMessage("normalizationPrefixLabel", defVal);
	}

	public String normalizationAppendLabel() {
		String defVal = messages.normalizationAppendLabel();
		return messageUtil.getMessage("normalizationAppendLabel", defVal);
	}

	public String normalizationCreateLabel() {
		String defVal = messages.normalizationCreateLabel();
		return messageUtil.getMessage("normalizationCreateLabel", defVal);
	}

	/**
	 * The key keeps the word Slash from the method name as written; an entry stored under any
	 * other spelling, such as "normalizationChangeCreateLabel", is not the one requested here.
	 */
	public String normalizationChangeSlashCreateLabel() {
		String defVal = messages.normalizationChangeSlashCreateLabel();
		return messageUtil.getMessage("normalizationChangeSlashCreateLabel", defVal);
	}

	public String normalizationTruncateLabel() {
		String defVal = messages.normalizationTruncateLabel();
		return messageUtil.getMessage("normalizationTruncateLabel", defVal);
	}

	public String normalizationMultiplyLabel() {
		String defVal = messages.normalizationMultiplyLabel();
		return messageUtil.getMessage("normalizationMultiplyLabel", defVal);
	}

	public String normalizationRemoveLabel() {
		String defVal = messages.normalizationRemoveLabel();
		return messageUtil.getMessage("normalizationRemoveLabel", defVal);
	}

	public String normalizationRoundLabel() {
		String defVal = messages.normalizationRoundLabel();
		return messageUtil.getMessage("normalizationRoundLabel", defVal);
	}

	public String normalizationReplaceChildLabel() {
		String defVal = messages.normalizationReplaceChildLabel();
		return messageUtil.getMessage("normalizationReplaceChildLabel", defVal);
	}

	/**
	 * This key and the two after it drop the Label suffix that most neighbours carry, so an entry
	 * written as "normalizationReplaceParentsLabel" would not match the key requested here.
	 */
	public String normalizationReplaceParents() {
		String defVal = messages.normalizationReplaceParents();
		return messageUtil.getMessage("normalizationReplaceParents", defVal);
	}

	public String normalizationRemoveParents() {
		String defVal = messages.normalizationRemoveParents();
		return messageUtil.getMessage("normalizationRemoveParents", defVal);
	}

	public String normalizationRemoveTop() {
		String defVal = messages.normalizationRemoveTop();
		return messageUtil.getMessage("normalizationRemoveTop", defVal);
	}

	public String normalizationReplaceTopLabel() {
		String defVal = messages.normalizationReplaceTopLabel();
		return messageUtil.getMessage("normalizationReplaceTopLabel", defVal);
	}

	public String normalizationPrefixFieldLabel() {
		String defVal = messages.normalizationPrefixFieldLabel();
		return messageUtil.getMessage("normalizationPrefixFieldLabel", defVal);
	}

	public String normalizationAppendFieldLabel() {
		String defVal = messages.normalizationAppendFieldLabel();
		return messageUtil.getMessage("normalizationAppendFieldLabel", defVal);
	}

	public String normalizationPrefixFromNonPackageLabel() {
		String defVal = messages.normalizationPrefixFromNonPackageLabel();
		return messageUtil.getMessage("normalizationPrefixFromNonPackageLabel", defVal);
	}

	public String normalizationAppendFromNonPackageLabel() {
		String defVal = messages.normalizationAppendFromNonPackageLabel();
		return messageUtil.getMessage("normalizationAppendFromNonPackageLabel", defVal);
	}

	public String normalizationCopyIncludeBlanksLabel() {
		String defVal = messages.normalizationCopyIncludeBlanksLabel();
		return messageUtil.getMessage("normalizationCopyIncludeBlanksLabel", defVal);
	}

	public String normalizationAddAssetLabel() {
		String defVal = messages.normalizationAddAssetLabel();
		return messageUtil.getMessage("normalizationAddAssetLabel", defVal);
	}

	public String normalizationOverrideLabel() {
		String defVal = messages.normalizationOverrideLabel();
		return messageUtil.getMessage("normalizationOverrideLabel", defVal);
	}

	/**
	 * The three duplicate accessors use keys distinct from normalizationPrefixLabel,
	 * normalizationAppendLabel and normalizationReplaceLabel, so their text can be replaced
	 * separately from the plain versions.
	 */
	public String normalizationDuplicatePrefixLabel() {
		String defVal = messages.normalizationDuplicatePrefixLabel();
		return messageUtil.getMessage("normalizationDuplicatePrefixLabel", defVal);
	}

	public String normalizationDuplicateAppendLabel() {
		String defVal = messages.normalizationDuplicateAppendLabel();
		return messageUtil.getMessage("normalizationDuplicateAppendLabel", defVal);
	}

	public String normalizationDuplicateReplaceLabel() {
		String defVal = messages.normalizationDuplicateReplaceLabel();
		return messageUtil.getMessage("normalizationDuplicateReplaceLabel", defVal);
	}

	public String normalizationSubtractLabel() {
		String defVal = messages.normalizationSubtractLabel();
		return messageUtil.getMessage("normalizationSubtractLabel", defVal);
	}

	public String normalizationAddLabel() {
		String defVal = messages.normalizationAddLabel();
		return messageUtil.getMessage("normalizationAddLabel", defVal);
	}

	public String normalizationDivideLabel() {
		String defVal = messages.normalizationDivideLabel();
		return messageUtil.getMessage("normalizationDivideLabel", defVal);
	}

	public String normalizationReplaceLabel() {
		String defVal = messages.normalizationReplaceLabel();
		return messageUtil.getMessage("normalizationReplaceLabel", defVal);
	}

	/**
	 * Each of the four tier accessors passes its own key, so replacing the text of one tier leaves
	 * the other three on whatever getMessage returns for their own keys.
	 */
	public String normalizationReplaceTier1Label() {
		String defVal = messages.normalizationReplaceTier1Label();
		return messageUtil.getMessage("normalizationReplaceTier1Label", defVal);
	}

	public String normalizationReplaceTier2Label() {
		String defVal = messages.normalizationReplaceTier2Label();
		return messageUtil.getMessage("normalizationReplaceTier2Label", defVal);
	}

	public String normalizationReplaceTier3Label() {
		String defVal = messages.normalizationReplaceTier3Label();
		return messageUtil.getMessage("normalizationReplaceTier3Label", defVal);
	}

	public String normalizationReplaceTier4Label() {
		String defVal = messages.normalizationReplaceTier4Label();
		return messageUtil.getMessage("normalizationReplaceTier4Label", defVal);
	}

	public String normalizationInsertBeforeLabel() {
		String defVal = messages.normalizationInsertBeforeLabel();
		return messageUtil.getMessage("normalizationInsertBeforeLabel", defVal);
	}

	public String normalizationInsertAfterLabel() {
		String defVal = messages.normalizationInsertAfterLabel();
		return messageUtil.getMessage("normalizationInsertAfterLabel", defVal);
	}

	public String normalizationReplaceBeforeLabel() {
		String defVal = messages.normalizationReplaceBeforeLabel();
		return messageUtil.getMessage("normalizationReplaceBeforeLabel", defVal);
	}

	public String normalizationReplaceAfterLabel() {
		String defVal = messages.normalizationReplaceAfterLabel();
		return messageUtil.getMessage("normalizationReplaceAfterLabel", defVal);
	}

	public String normalizationRemoveBeforeLabel() {
		String defVal = messages.normalizationRemoveBeforeLabel();
		return messageUtil.getMessage("normalizationRemoveBeforeLabel", defVal);
	}

	public String normalizationRemoveAfterLabel() {
		String defVal = messages.normalizationRemoveAfterLabel();
		return messageUtil.getMessage("normalizationRemoveAfterLabel", defVal);
	}

	public String normalizationAddTopLabel() {
		String defVal = messages.normalizationAddTopLabel();
		return messageUtil.getMessage("normalizationAddTopLabel", defVal);
	}

	public String normalizationAddChildLabel() {
		String defVal = messages.normalizationAddChildLabel();
		return messageUtil.getMessage("normalizationAddChildLabel", defVal);
	}

	public String normalizationCopyLabel() {
		String defVal = messages.normalizationCopyLabel();
		return messageUtil.getMessage("normalizationCopyLabel", defVal);
	}

	public String normalizationCopyNonPackageLabel() {
		String defVal = messages.normalizationCopyNonPackageLabel();
		return messageUtil.getMessage("normalizationCopyNonPackageLabel", defVal);
	}

	public String normalizationCopyAssetLabel() {
		String defVal = messages.normalizationCopyAssetLabel();
		return messageUtil.getMessage("normalizationCopyAssetLabel", defVal);
	}

	/**
	 * The date and time labels from here through normalizationCurrentDatePlus follow the same
	 * two-step lookup; nothing here alters the returned string, so any formatting or placeholders
	 * in it are left to the caller.
	 */
	public String normalizationAddDaysLabel() {
		String defVal = messages.normalizationAddDaysLabel();
		return messageUtil.getMessage("normalizationAddDaysLabel", defVal);
	}

	public String normalizationAddTimeLabel() {
		String defVal = messages.normalizationAddTimeLabel();
		return messageUtil.getMessage("normalizationAddTimeLabel", defVal);
	}

	public String normalizationAddTimeCodeLabel() {
		String defVal = messages.normalizationAddTimeCodeLabel();
		return messageUtil.getMessage("normalizationAddTimeCodeLabel", defVal);
	}

	public String normalizationSetTimeLabel() {
		String defVal = messages.normalizationSetTimeLabel();
		return messageUtil.getMessage("normalizationSetTimeLabel", defVal);
	}

	public String normalizationSubtractTimeLabel() {
		String defVal = messages.normalizationSubtractTimeLabel();
		return messageUtil.getMessage("normalizationSubtractTimeLabel", defVal);
	}

	public String normalizationSubtractTimeCodeLabel() {
		String defVal = messages.normalizationSubtractTimeCodeLabel();
		return messageUtil.getMessage("normalizationSubtractTimeCodeLabel", defVal);
	}

	public String normalizationCurrentDatePlus() {
		String defVal = messages.normalizationCurrentDatePlus();
		return messageUtil.getMessage("normalizationCurrentDatePlus", defVal);
	}

	/**
	 * These three keys have no normalization prefix; the literal matches the method name, so
	 * entries must use "removeFirstXCharsLabel" and its siblings exactly as spelled.
	 */
	public String removeFirstXCharsLabel() {
		String defVal = messages.removeFirstXCharsLabel();
		return messageUtil.getMessage("removeFirstXCharsLabel", defVal);
	}

	public String removeLastXCharsLabel() {
		String defVal = messages.removeLastXCharsLabel();
		return messageUtil.getMessage("removeLastXCharsLabel", defVal);
	}

	public String removeAllOthersLabel() {
		String defVal = messages.removeAllOthersLabel();
		return messageUtil.getMessage("removeAllOthersLabel", defVal);
	}

	public String normalizationReplaceRegexLabel() {
		String defVal = messages.normalizationReplaceRegexLabel();
		return messageUtil.getMessage("normalizationReplaceRegexLabel", defVal);
	}

	/**
	 * The upper-case and lower-case labels are separate keys, so a runtime replacement for one
	 * does not apply to the other.
	 */
	public String normalizationToUpperCaseLabel() {
		String defVal = messages.normalizationToUpperCaseLabel();
		return messageUtil.getMessage("normalizationToUpperCaseLabel", defVal);
	}

	public String normalizationToLowerCaseLabel() {
		String defVal = messages.normalizationToLowerCaseLabel();
		return messageUtil.getMessage("normalizationToLowerCaseLabel", defVal);
	}

	/**
	 * overrideLegacy keeps the same shape as the labels above: default first, then the keyed
	 * lookup with that default passed along.
	 */
	public String overrideLegacy() {
		String defVal = messages.overrideLegacy();
		return messageUtil.getMessage("overrideLegacy", defVal);
	}

	/**
	 * Unlike the named accessors, the key comes from the caller and is forwarded unchanged to both
	 * messages.getString and getMessage. Nothing here catches a failure from messages.getString,
	 * so if it throws for an unknown key, getMessage is never called and the exception goes to the
	 * caller; I18nTitleConstants.getString instead keeps the key itself as the default in that
	 * case.
	 */
	public String getString(java.lang.String key) {
		String defVal = messages.getString(key);
		return messageUtil.getMessage(key, defVal);
	}

}
