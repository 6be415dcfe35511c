package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Enables i18n of format strings.
 */
public interface RulesMessages extends Messages {

    /**
     * Rule Set [ruleSetName] does not belong to site [displayName].
     * @param siteName
     * @param ruleSetName
     * @return
     */
    public String ruleSiteAssocErr(String siteName, String ruleSetName);

    /**
     * Template [displayName] was not found.
     * @param templateName
     * @return
     */
    public String templateNotFound(String templateName);

    /**
     * Error enabling one or more Rule Sets: [ruleSetNames].
     * @param ruleSetNames
     * @return
     */
    public String errEnableRuleSets(String ruleSetNames);

    /**
     * Error disabling one or more Rule Sets: [ruleSetNames].
     * @param ruleSetNames
     * @return
     */
    public String errDisableRuleSets(String ruleSetNames);

    /**
     * Rule(s) Enabled.
     * @return
     */
    public String ruleSetsEnabled();

    /**
     * Rule(s) Disabled.
     * @return
     */
    public String ruleSetsDisabled();

	/**
	 * Rule(s) Deleted.
	 * @return
	 */
	public String ruleSetsDeleted();

    /**
     * Only enabled Rule Sets can be disabled.
     * @return
     */
    public String onlyEnabledRulesCanBeDisabled();

    /**
     * Only disabled Rule Sets can be enabled.
     * @return
     */
    public String onlyDisabledRulesCanBeEnabled();

    /**
     * Messages substitutes arguments by position: modelName fills placeholder {0} of the
     * translated text.
     */
    public String modeIsNotSelected(String modelName);

    /** View Rules Preview */
    public String noViewPermissionRulesPreview();

    /** Selected RHS field [rhsFieldName] is not supported by given operator */
    public String operatorNotSupportSelectedRHSField(String rhsFieldName);

    /** Matching Records: [matchingRecordCount] */
    public String matchingRecordCount(int matchingRecordCount);

    public String siteDeleted(String displayName);

    public String msoDeleted(String displayName);

    public String fieldDeleted(String displayName);

    public String contentClassDelete(String displayName);

    public String customRuleDelete(String displayName);

    public String siteNotExistInThisRevision(String displayName);

    public String msoNotExistInThisRevision(String displayName);

    public String customRuleNotExist(String displayName);

    public String revisionHeaderSuffix(int revision);

    /**
     * revision fills {0} and ruleSetId fills {1}. Reordering the parameters changes which number
     * appears where in every locale.
     */
    public String rollbackSuccessMsg(int revision, int ruleSetId);

    /**
     * Same argument order as rollbackSuccessMsg: revision is {0}, ruleSetId is {1}.
     */
    public String rollbackWithInteractionMsg(int revision, int ruleSetId);

    /**
     * Both revisions are passed as strings, so the text shows them exactly as the caller formatted
     * them.
     */
    public String compareHeader(String revision1, String revision2);

    public String errDeleteRuleset();

    /**
     * replaceable is hold for parameter substitution
     */
    public String inputOrderTextError(String replaceable);

    /**
     * ruleSetName fills {0} and packageName fills {1}.
     */
    public String saveAndApplyAllHintMsg(String ruleSetName, String packageName);

}
