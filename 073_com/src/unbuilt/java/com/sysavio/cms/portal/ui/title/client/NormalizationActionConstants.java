/*
 * Supplies the localized labels for normalization actions through GWT ConstantsWithLookup. GWT
 * binds each no-argument method to the properties entry whose key is the method name, and callers
 * can also fetch any entry by that name as a string at runtime.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Each key is its method name, so renaming a method breaks both the properties binding and any
 * runtime lookup that still passes the old name as a string.
 */
public interface NormalizationActionConstants extends ConstantsWithLookup {
	public String normalizationAddFieldLabel();
	public String normalizationChangeLabel();
	public String normalizationPrefixLabel();
	public String normalizationAppendLabel();
	public String normalizationCreateLabel();
	public String normalizationChangeSlashCreateLabel();
	public String normalizationTruncateLabel();
	public String normalizationMultiplyLabel();
	public String normalizationRemoveLabel();
	public String normalizationRoundLabel();
	public String normalizationReplaceChildLabel();
	/**
	 * These three keys have no Label suffix, so their properties entries must be named exactly as
	 * the methods are, without it.
	 */
	public String normalizationReplaceParents();
	public String normalizationRemoveParents();
	public String normalizationRemoveTop();
	public String normalizationReplaceTopLabel();
	public String normalizationPrefixFieldLabel();
	public String normalizationAppendFieldLabel();
	public String normalizationPrefixFromNonPackageLabel();
	public String normalizationAppendFromNonPackageLabel();
	public String normalizationCopyIncludeBlanksLabel();
	public String normalizationAddAssetLabel();
	public String normalizationOverideLabel();
	public String normalizationDuplicatePrefixLabel();
	public String normalizationDuplicateAppendLabel();
	public String normalizationDuplicateReplaceLabel();
	public String normalizationSubtractLabel();
	public String normalizationAddLabel();
	public String normalizationDivideLabel();
	public String normalizationReplaceLabel();
	public String normalizationReplaceTier1Label();
	public String normalizationReplaceTier2Label();
	public String normalizationReplaceTier3Label();
	public String normalizationReplaceTier4Label();
	public String normalizationInsertBeforeLabel();
	public String normalizationInsertAfterLabel();
	public String normalizationReplaceBeforeLabel();
	public String normalizationReplaceAfterLabel();
	public String normalizationRemoveBeforeLabel();
	public String normalizationRemoveAfterLabel();
	public String normalizationAddTopLabel();
	public String normalizationAddChildLabel();
	public String normalizationCopyLabel();
	public String normalizationCopyNonPackageLabel();
	public String normalizationCopyAssetLabel();
	public String normalizationAddDaysLabel();
	public String normalizationAddTimeLabel();
	public String normalizationSetTimeLabel();
	public String normalizationSubtractTimeLabel();
	/**
	 * This key also has no Label suffix, and its entry is matched by this exact name.
	 */
	public String normalizationCurrentDatePlus();
	/**
	 * These four keys lack the normalization prefix, so their properties entries are named without
	 * it too.
	 */
	public String removeFirstXCharsLabel();
	public String removeLastXCharsLabel();
	public String removeAllOthersLabel();
	/**
	 * Like every other key here, this name is also the string a by-name lookup has to pass.
	 */
	public String overrideLegacy();
}
