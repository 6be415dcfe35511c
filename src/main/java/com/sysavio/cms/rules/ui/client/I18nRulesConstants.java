/*
 * Supplies the display text for the rules screens by combining two sources: compiled defaults from
 * a RulesConstants instance obtained through GWT deferred binding, and runtime overrides resolved
 * by a UILocalizedMessageUtil created with the "rule" argument. The constructor builds both
 * helpers once. After that, each accessor fetches its compiled default, passes it with a literal
 * key string to getMessage, and returns whatever getMessage gives back. getString repeats the same
 * two-step lookup for keys known only at run time, and uses the key text itself as the default
 * when the compiled constants throw MissingResourceException. Both fields are final and set only
 * in the constructor, so accessors may be called in any order once it returns.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

/**
 * A wrapper for RulesConstants that allows runtime 
 * customization of the property file values.
 *
 */
public class I18nRulesConstants {
	
	/**
	 * Compiled defaults. Every accessor reads its text here first and passes it on as the
	 * fallback, so each key below needs a matching method on RulesConstants.
	 */
	private final RulesConstants messages;
    /**
     * Runtime override source. One instance per wrapper, and every key in this class is looked up
     * through it under the "rule" argument given in the constructor.
     */
    private final UILocalizedMessageUtil messageUtil;

    
    
    /**
     * Each construction calls GWT.create and the UILocalizedMessageUtil constructor again. This
     * class keeps no static state, so separate wrappers share nothing through its own fields, and
     * both fields are assigned before any accessor can run.
     */
    public  I18nRulesConstants() {
        // GWT client code cannot instantiate a Constants interface with new; deferred binding
        // through GWT.create with the class literal is required. The cast keeps this compiling
        // where create returns Object.
        messages = (RulesConstants) GWT.create(RulesConstants.class);   
        // All key strings below are passed unqualified. "rule" is the only argument that scopes
        // them for this class.
        messageUtil = new UILocalizedMessageUtil("rule");
    }

	/**
	 * Every accessor follows the same pattern: the compiled default is fetched first, then handed
	 * to getMessage with the method's own name as the key. Adding a text means adding it to
	 * RulesConstants and repeating the exact method name as the key string here.
	 */
	public String ingest() {
		// defVal is a local, not a field, so every call reads the compiled default again. This
		// class adds no caching of its own, so each call returns whatever getMessage yields at
		// that moment.
		String defVal =  messages.ingest();
		// The compiler checks the messages.ingest() call but not this string literal. A mistyped
		// key still compiles and simply stops matching override entries, with nothing to signal
		// the mismatch.
		return messageUtil.getMessage("ingest",  defVal);
	}

	public String ingestTitle() {
		String defVal =   messages.ingestTitle();
		// ingest and ingestTitle are two independent keys, so an override for "ingest" has no
		// effect on ingestTitle, and the reverse also holds.
		return messageUtil.getMessage("ingestTitle",  defVal);
	}

	public String uiCreate() {
		String defVal =    messages.uiCreate();
		// uiCreate, uiCreateTitle, uiUpdate and uiUpdateTitle form two label and title pairs, but
		// each of the four resolves through its own key, so a pair can only be overridden entry by
		// entry.
		return messageUtil.getMessage("uiCreate",  defVal);
	}

	public String uiCreateTitle() {
		String defVal =    messages.uiCreateTitle();
		return messageUtil.getMessage("uiCreateTitle",  defVal);
	}

	public String uiUpdate() {
		String defVal =   messages.uiUpdate();
		return messageUtil.getMessage("uiUpdate",  defVal);
	}

	public String uiUpdateTitle() {
		String defVal =   messages.uiUpdateTitle();
		return messageUtil.getMessage("uiUpdateTitle",  defVal);
	}

	public String normalized() {
		String defVal =   messages.normalized();
		return messageUtil.getMessage("normalized",  defVal);
	}

	public String nationalizeTitle() {
		String defVal =    messages.nationalizeTitle();
		return messageUtil.getMessage("nationalizeTitle",  defVal);
	}

	public String save() {
		String defVal =          messages.save();
		// "save" and the "saveOrder" key below are unrelated lookups, so overriding "save" leaves
		// saveOrder untouched.
		return messageUtil.getMessage("save",  defVal);
	}

	
	public String saveOrder() {
		// saveOrder, savingOrder and orderSaved further down use three different keys and three
		// RulesConstants methods, so a change to one leaves the others as they are.
		String defVal =          messages.saveOrder();
		return messageUtil.getMessage("saveOrder",  defVal);
	}

	public String revert() {
		String defVal =        messages.revert();
		return messageUtil.getMessage("revert",  defVal);
	}

	public String cancel() {
		// buttonLabelCancel reads a different RulesConstants method under a different key. An
		// override for "cancel" does not change it, and the two cancel texts can differ.
		String defVal =         messages.cancel();
		return messageUtil.getMessage("cancel",  defVal);
	}

	public String copy() {
		String defVal =        messages.copy();
		return messageUtil.getMessage("copy",  defVal);
	}

	public String ruleNameLabel() {
		// ruleNameLabel, ruleNameInstructions and ruleNameRequired each resolve separately. This
		// class never asks getMessage for a combined or prefixed key.
		String defVal =   messages.ruleNameLabel();
		return messageUtil.getMessage("ruleNameLabel",  defVal);
	}

	/**
	 * validationStep0 to validationStep4 are separate keys, one per step. Adding a step needs a
	 * new RulesConstants method and a new accessor, not just a new override entry.
	 */
	public String validationStep0() {
		String defVal =  messages.validationStep0();
		// Step texts are fixed per method, and no accessor takes a step number. A step chosen at
		// run time can go through getString instead, as traced further down.
		return messageUtil.getMessage("validationStep0",  defVal);
	}

	public String validationStep1() {
		String defVal =   messages.validationStep1();
		return messageUtil.getMessage("validationStep1",  defVal);
	}

	public String validationStep2() {
		// Example: getString("validationStep" + 2) builds the key "validationStep2", the same
		// literal used here, so an override stored under that key reaches both paths. The defaults
		// can differ, though. getString takes its default from messages.getString, and if that
		// throws MissingResourceException the default is the text "validationStep2" itself.
		String defVal =   messages.validationStep2();
		return messageUtil.getMessage("validationStep2",  defVal);
	}

	public String validationStep3() {
		String defVal =  messages.validationStep3();
		return messageUtil.getMessage("validationStep3",  defVal);
	}

	public String validationStep4() {
		// validationStep4 is the highest typed step accessor here. Any further step text is
		// reachable only through getString.
		String defVal =  messages.validationStep4();
		return messageUtil.getMessage("validationStep4",  defVal);
	}

	public String ruleLabel() {
		// The lookup matches whole keys only. Overriding "validationLabel" does not affect other
		// keys that start with "validation", such as validationFilterPanelLabel or
		// validationActionLabel.
		String defVal =    messages.ruleLabel();
		return messageUtil.getMessage("ruleLabel",  defVal);
	}

	public String validationLabel() {
		String defVal =    messages.validationLabel();
		return messageUtil.getMessage("validationLabel",  defVal);
	}

	public String normalizationLabel() {
		String defVal =    messages.normalizationLabel();
		return messageUtil.getMessage("normalizationLabel",  defVal);
	}

	public String raiseWarningLabel() {
		String defVal =    messages.raiseWarningLabel();
		return messageUtil.getMessage("raiseWarningLabel",  defVal);
	}

	public String raiseErrorLabel() {
		// raiseWarningLabel, raiseErrorLabel and raiseInfoLabel are three separate keys, so
		// overriding one leaves the other two at their own values.
		String defVal = messages.raiseErrorLabel();
		return messageUtil.getMessage("raiseErrorLabel",  defVal);
	}

	public String raiseInfoLabel() {
		String defVal = messages.raiseInfoLabel();
		return messageUtil.getMessage("raiseInfoLabel",  defVal);
	}

	public String newRuleLabel() {
		// newRuleLabel is separate from the typed accessors further down that also start with
		// "new", such as newValidationRule and newTargetingRule.
		String defVal =    messages.newRuleLabel();
		return messageUtil.getMessage("newRuleLabel",  defVal);
	}

	public String validationFilterPanelLabel() {
		String defVal =    messages.validationFilterPanelLabel();
		return messageUtil.getMessage("validationFilterPanelLabel",  defVal);
	}

	public String ruleListViewRuleSetId() {
		// The three ruleListView column texts resolve one by one. Each header costs one compiled
		// read and one getMessage call per invocation, because nothing is stored.
		String defVal =    messages.ruleListViewRuleSetId();
		return messageUtil.getMessage("ruleListViewRuleSetId",  defVal);
	}

	public String ruleListViewRuleSetName() {
		String defVal =    messages.ruleListViewRuleSetName();
		return messageUtil.getMessage("ruleListViewRuleSetName",  defVal);
	}

	public String ruleListViewRuleSetOrder() {
		String defVal =   messages.ruleListViewRuleSetOrder();
		return messageUtil.getMessage("ruleListViewRuleSetOrder",  defVal);
	}

	public String createRuleSetButtonLabel() {
		// createRuleSetButtonLabel and createRuleButtonLabel differ only by "Set" in the key.
		// Swapping the two literals would still compile, and each method would then return the
		// other's override.
		String defVal =   messages.createRuleSetButtonLabel();
		return messageUtil.getMessage("createRuleSetButtonLabel",  defVal);
	}

	public String createRuleButtonLabel() {
		String defVal =    messages.createRuleButtonLabel();
		return messageUtil.getMessage("createRuleButtonLabel",  defVal);
	}

	public String validationActionLabel() {
		String defVal =   messages.validationActionLabel();
		return messageUtil.getMessage("validationActionLabel",  defVal);
	}

	public String returnThis() {
		String defVal =          messages.returnThis();
		return messageUtil.getMessage("returnThis",  defVal);
	}

	public String message() {
		String defVal =         messages.message();
		return messageUtil.getMessage("message",  defVal);
	}

	public String delete() {
		// delete and deleted further down are distinct keys, and overriding one does not change
		// the other.
		String defVal =         messages.delete();
		return messageUtil.getMessage("delete",  defVal);
	}

	public String wizardRuleName() {
		// The "wizard" prefix is part of the literal key, not a group lookup. getMessage receives
		// the full string, so each wizard text is overridden under its complete name.
		String defVal =   messages.wizardRuleName();
	    return messageUtil.getMessage("wizardRuleName",  defVal);
	}

	public String wizardEventSchedule() {
		String defVal =   messages.wizardEventSchedule();
	    return messageUtil.getMessage("wizardEventSchedule",  defVal);
	}

	public String wizardEventSelection() {
		String defVal =   messages.wizardEventSelection();
	    return messageUtil.getMessage("wizardEventSelection",  defVal);
	}

	public String wizardScheduleSelection() {
		String defVal =   messages.wizardScheduleSelection();
	    return messageUtil.getMessage("wizardScheduleSelection",  defVal);
	}

	public String wizardTitleFilter() {
		String defVal =   messages.wizardTitleFilter();
	    return messageUtil.getMessage("wizardTitleFilter",  defVal);
	}

	public String wizardValidationCriteria() {
		String defVal =    messages.wizardValidationCriteria();
	    return messageUtil.getMessage("wizardValidationCriteria",  defVal);
	}

	public String newNormalizationRule() {
		// Each of the new...Rule accessors maps to exactly one key. Apart from getString, there is
		// no parameterized variant, so adding a rule type means adding another accessor.
		String defVal =  messages.newNormalizationRule();
	    return messageUtil.getMessage("newNormalizationRule",  defVal);
	}

	public String newMsoOverrideRule() {
		String defVal =   messages.newMsoOverrideRule();
	    return messageUtil.getMessage("newMsoOverrideRule",  defVal);
	}

	public String newValidationRule() {
		String defVal =   messages.newValidationRule();
	    return messageUtil.getMessage("newValidationRule",  defVal);
	}

	public String normalizationRuleDetails() {
		// The details texts follow the same one-key-per-method pattern. For example,
		// normalizationRuleDetails and normalizationManualExecution share nothing but the prefix.
		String defVal =   messages.normalizationRuleDetails();
	    return messageUtil.getMessage("normalizationRuleDetails",  defVal);
	}

	public String msoOverrideDetails() {
		String defVal =     messages.msoOverrideDetails();
	    return messageUtil.getMessage("msoOverrideDetails",  defVal);
	}

	public String validationRuleDetails() {
		String defVal =   messages.validationRuleDetails();
	    return messageUtil.getMessage("validationRuleDetails",  defVal);
	}

	public String wizardNormalization() {
		String defVal =   messages.wizardNormalization();
	    return messageUtil.getMessage("wizardNormalization",  defVal);
	}

	public String normalizationStep3() {
		// Normalization, processing and prioritization each have only a Step3 accessor, unlike
		// validation and targeting, which run from Step0 to Step4. A call such as
		// getString("normalizationStep0") depends entirely on messages.getString and getMessage,
		// and passes the key text itself as the default when messages.getString throws
		// MissingResourceException.
		String defVal =  messages.normalizationStep3();
	    return messageUtil.getMessage("normalizationStep3",  defVal);
	}

	public String normalizationPanelLabel1() {
		// normalizationPanelLabel1 and normalizationPanelLabel2 are two fixed keys. The trailing
		// digit is part of the literal and is never computed.
		String defVal =  messages.normalizationPanelLabel1();
	    return messageUtil.getMessage("normalizationPanelLabel1",  defVal);
	}

	public String normalizationPanelLabel2() {
		String defVal =  messages.normalizationPanelLabel2();
	    return messageUtil.getMessage("normalizationPanelLabel2",  defVal);
	}

	public String contentProcessingRuleDetails() {
		// contentProcessingRuleDetails, contentProcessingLabel and newContentProcessingRule use
		// the full name in their keys, while contProcRuleInstruct and
		// contentProccRuleListingHeader use shorter forms. Each key must be overridden exactly as
		// written.
		String defVal =  messages.contentProcessingRuleDetails();
	    return messageUtil.getMessage("contentProcessingRuleDetails",  defVal);
	}

	public String wizardProcessing() {
		String defVal =   messages.wizardProcessing();
	    return messageUtil.getMessage("wizardProcessing",  defVal);
	}

	public String processingStep3() {
		String defVal =   messages.processingStep3();
	    return messageUtil.getMessage("processingStep3",  defVal);
	}

	public String contentProcessingLabel() {
		String defVal =  messages.contentProcessingLabel();
	    return messageUtil.getMessage("contentProcessingLabel",  defVal);
	}

	public String targetingLabel() {
		String defVal =    messages.targetingLabel();
	    return messageUtil.getMessage("targetingLabel",  defVal);
	}

	public String newTargetingRule() {
		String defVal =     messages.newTargetingRule();
	    return messageUtil.getMessage("newTargetingRule",  defVal);
	}

	public String targetingRuleDetails() {
		String defVal =     messages.targetingRuleDetails();
	    return messageUtil.getMessage("targetingRuleDetails",  defVal);
	}

	/**
	 * targetingStep0 to targetingStep4 follow the same one-key-per-step rule as the validation
	 * steps.
	 */
	public String targetingStep0() {
		String defVal =      messages.targetingStep0();
	    // Each targeting step is a separate call with its own compiled read, so building all five
	    // step texts means five compiled reads and five getMessage calls.
	    return messageUtil.getMessage("targetingStep0",  defVal);
	}

	public String targetingStep1() {
		String defVal =     messages.targetingStep1();
	    return messageUtil.getMessage("targetingStep1",  defVal);
	}

	public String targetingStep2() {
		String defVal =    messages.targetingStep2();
	    return messageUtil.getMessage("targetingStep2",  defVal);
	}

	public String targetingStep3() {
		String defVal =    messages.targetingStep3();
	    return messageUtil.getMessage("targetingStep3",  defVal);
	}

	public String targetingStep4() {
		String defVal =    messages.targetingStep4();
	    return messageUtil.getMessage("targetingStep4",  defVal);
	}

	public String prioritizationLabel() {
		String defVal =    messages.prioritizationLabel();
	    return messageUtil.getMessage("prioritizationLabel",  defVal);
	}

	public String prioritizationRuleDetails() {
		String defVal =     messages.prioritizationRuleDetails();
	    return messageUtil.getMessage("prioritizationRuleDetails",  defVal);
	}

	public String priorRuleInformation() {
		// priorRuleInformation and priorRuleInstruct use the shorter "prior" form in their keys.
		// Overrides must use that form too, not "prioritization".
		String defVal =     messages.priorRuleInformation();
	    return messageUtil.getMessage("priorRuleInformation",  defVal);
	}

	public String newPrioritizationRule() {
		String defVal =     messages.newPrioritizationRule();
	    return messageUtil.getMessage("newPrioritizationRule",  defVal);
	}

	public String wizardPrioritization() {
		String defVal =    messages.wizardPrioritization();
	    return messageUtil.getMessage("wizardPrioritization",  defVal);
	}

	public String prioritizationStep3() {
		String defVal =    messages.prioritizationStep3();
	    return messageUtil.getMessage("prioritizationStep3",  defVal);
	}

	public String enabledLabel() {
		// enabledLabel, enabledCheckboxLabel, enable and the other enable or disable texts are all
		// separate keys, and none borrows from another.
		String defVal =       messages.enabledLabel();
	    return messageUtil.getMessage("enabledLabel",  defVal);
	}

	public String isEmailNotify() {
		// Despite the boolean-style name, this returns display text like every other accessor. The
		// key is the literal "isEmailNotify".
		String defVal =	messages.isEmailNotify();
	    return messageUtil.getMessage("isEmailNotify",  defVal);
	}

	public String ruleValidationBlankAction() {
		// ruleValidationBlankAction and ruleValidationBlankFieldAction further down look alike but
		// are different keys, so an override must name the one it targets.
		String defVal =   messages.ruleValidationBlankAction();
	    return messageUtil.getMessage("ruleValidationBlankAction",  defVal);
	}
	
	public String ruleValidationBlankMessage() {
		String defVal =   messages.ruleValidationBlankMessage();
	    return messageUtil.getMessage("ruleValidationBlankMessage",  defVal);
	}

	public String ruleValidationTooLongMessage() {
		String defVal =   messages.ruleValidationTooLongMessage();
	    return messageUtil.getMessage("ruleValidationTooLongMessage",  defVal);
	}

	public String ruleValidationOnlyLeafNodes() {
		String defVal =   messages.ruleValidationOnlyLeafNodes();
	    return messageUtil.getMessage("ruleValidationOnlyLeafNodes",  defVal);
	}

	public String ruleValidationRemoveActionBeforeChange() {
		String defVal =    messages.ruleValidationRemoveActionBeforeChange();
	    return messageUtil.getMessage("ruleValidationRemoveActionBeforeChange",  defVal);
	}

	public String actionValidationRemoveActionReference() {
		// actionValidationRemoveActionReference begins with "action" rather than "rule", and no
		// lookup groups it with the ruleValidation keys.
		String defVal =    messages.actionValidationRemoveActionReference();
	    return messageUtil.getMessage("actionValidationRemoveActionReference",  defVal);
	}
	
	public String normalizationManualExecution() {
		// normalizationManualExecution and normalizationManualExecutionAreYouSure are independent.
		// The longer key is not built by appending to the shorter one, so overriding the first
		// does not carry into the confirmation text.
		String defVal =    messages.normalizationManualExecution();
	    return messageUtil.getMessage("normalizationManualExecution",  defVal);
	}
	
	public String normalizationManualExecutionAreYouSure() {
		String defVal =    messages.normalizationManualExecutionAreYouSure();
	    return messageUtil.getMessage("normalizationManualExecutionAreYouSure",  defVal);
	}

	public String ruleNameInstructions() {
		// The ...Instructions texts resolve exactly like labels, and a longer default makes no
		// difference to the lookup path.
		String defVal =    messages.ruleNameInstructions();
	    return messageUtil.getMessage("ruleNameInstructions",  defVal);
	}

	public String titleFilterInstructions() {
		String defVal =    messages.titleFilterInstructions();
	    return messageUtil.getMessage("titleFilterInstructions",  defVal);
	}

	public String validationCriteriaInstructions() {
		String defVal =    messages.validationCriteriaInstructions();
	    return messageUtil.getMessage("validationCriteriaInstructions",  defVal);
	}

	public String licensingCriteriaInstructions() {
		// licensingCriteriaInstructions and wizardLicensingCriteria are unrelated keys that happen
		// to share a word.
		String defVal =    messages.licensingCriteriaInstructions();
	    return messageUtil.getMessage("licensingCriteriaInstructions",  defVal);
	}

	public String reviewAndSaveInstructions() {
		String defVal =    messages.reviewAndSaveInstructions();
	    return messageUtil.getMessage("reviewAndSaveInstructions",  defVal);
	}

	public String order() {
		// order, ruleOrder and saveOrder are three different keys, so overriding "order" leaves
		// the other two untouched.
		String defVal =   messages.order();
	    return messageUtil.getMessage("order",  defVal);
	}

	public String newContentProcessingRule() {
		String defVal =    messages.newContentProcessingRule(); 
	    return messageUtil.getMessage("newContentProcessingRule",  defVal);
	}
	
	public String yes() {
		// yes and no are separate from buttonLabelOk and buttonLabelCancel, so overrides of one
		// pair do not change the other.
		String defVal =        messages.yes();
	    return messageUtil.getMessage("yes",  defVal);
	}
	
	public String no() {
		String defVal =         messages.no();
	    return messageUtil.getMessage("no",  defVal);
	}
	
	public String prevLink() {
		// prevLink and nextLink are fetched separately, and nothing here ties them together.
		String defVal =  messages.prevLink();
	    return messageUtil.getMessage("prevLink",  defVal);
	}
	
	public String nextLink() {
		String defVal =  messages.nextLink();
	    return messageUtil.getMessage("nextLink",  defVal);
	}
	
	public String find() {
		// find, replace and insert are bare verbs used directly as keys. Each is looked up exactly
		// as written, with no prefix added.
		String defVal =          messages.find();
	    return messageUtil.getMessage("find",  defVal);
	}
	
	public String replace() {
		String defVal =          messages.replace();
	    return messageUtil.getMessage("replace",  defVal);
	}
	
	public String insert() {
		String defVal =          messages.insert();
	    return messageUtil.getMessage("insert",  defVal);
	}
	
	public String ruleNameRequired() {
		// ruleNameRequired is distinct from ruleNameLabel and ruleNameInstructions, even though
		// all three concern the rule name.
		String defVal =   messages.ruleNameRequired();
	    return messageUtil.getMessage("ruleNameRequired",  defVal);
	}

	
	public String ruleValidationBlankFieldAction() {
		String defVal =   messages.ruleValidationBlankFieldAction();
	    return messageUtil.getMessage("ruleValidationBlankFieldAction",  defVal);
	}

	public String enable() {
		// enable and disable differ from enabledCheckboxLabel and disableCheckboxLabel, and each
		// of the four is its own key.
		String defVal =          messages.enable();
	    return messageUtil.getMessage("enable",  defVal);
	}

	public String disable() {
		String defVal =          messages.disable();
	    return messageUtil.getMessage("disable",  defVal);
	}

	public String importRuleSets() {
		// importRuleSets and errImportRuleSets are separate keys, as are the two export keys.
		// Overriding an action text does not change its error text.
		String defVal =   messages.importRuleSets();
	    return messageUtil.getMessage("importRuleSets",  defVal);
	}

	public String exportRuleSets() {
		String defVal =   messages.exportRuleSets();
	    return messageUtil.getMessage("exportRuleSets",  defVal);
	}

	public String errImportRuleSets() {
		String defVal =  messages.errImportRuleSets();
	    return messageUtil.getMessage("errImportRuleSets",  defVal);
	}

	public String errExportRuleSets() {
		String defVal =  messages.errExportRuleSets();
	    return messageUtil.getMessage("errExportRuleSets",  defVal);
	}

	public String validationRuleListingHeader() {
		// Six accessors end in RuleListingHeader, while msoOverideListingHeader and
		// rulesListingTabHeader follow other patterns. The suffix means nothing to the lookup, and
		// each key is matched in full.
		String defVal =  messages.validationRuleListingHeader();
	    return messageUtil.getMessage("validationRuleListingHeader",  defVal);
	}

	public String normalizationRuleListingHeader() {
		String defVal = messages.normalizationRuleListingHeader();
	    return messageUtil.getMessage("normalizationRuleListingHeader",  defVal);
	}

	/**
	 * The key repeats the method name character for character. Changing only the string would make
	 * overrides stored under "contentProccRuleListingHeader" stop applying and fall back to the
	 * compiled text.
	 */
	public String contentProccRuleListingHeader() {
		String defVal = messages.contentProccRuleListingHeader();
	    return messageUtil.getMessage("contentProccRuleListingHeader",  defVal);
	}

	public String targetingRuleListingHeader() {
		String defVal =    messages.targetingRuleListingHeader();
	    return messageUtil.getMessage("targetingRuleListingHeader",  defVal);
	}

	public String prioritizationRuleListingHeader() {
		String defVal =    messages.prioritizationRuleListingHeader();
	    return messageUtil.getMessage("prioritizationRuleListingHeader",  defVal);
	}

	public String licensingRuleListingHeader() {
		String defVal =    messages.licensingRuleListingHeader();
	    return messageUtil.getMessage("licensingRuleListingHeader",  defVal);
	}

	public String rulesListingTabHeader() {
		String defVal =    messages.rulesListingTabHeader();
	    return messageUtil.getMessage("rulesListingTabHeader",  defVal);
	}

	public String noPermissions() {
		String defVal =   messages.noPermissions();
	    return messageUtil.getMessage("noPermissions",  defVal);
	}

	public String invalidRuleSetId() {
		String defVal =  messages.invalidRuleSetId();
	    return messageUtil.getMessage("invalidRuleSetId",  defVal);
	}

	/**
	 * The key must stay "invalidRuleSetVision" exactly as written, or existing overrides under it
	 * are no longer found.
	 */
	public String invalidRuleSetVision() {
		String defVal = messages.invalidRuleSetVision();
	    return messageUtil.getMessage("invalidRuleSetVision",  defVal);
	}

	public String errLoadingRuleSet() {
		// errLoadingRuleSet, errLoadingRulesComp and errLoadingMsos further down are separate
		// keys, each with its own compiled default.
		String defVal =	messages.errLoadingRuleSet();
	    return messageUtil.getMessage("errLoadingRuleSet",  defVal);
	}

	public String errLoadingRulesComp() {
		String defVal =	messages.errLoadingRulesComp();
	    return messageUtil.getMessage("errLoadingRulesComp",  defVal);
	}

	public String eventScheduleWizInstruct() {
		// The ...Instruct keys use a shorter suffix than the ...Instructions keys above. Both
		// forms are matched literally, so an override written as "eventScheduleWizInstructions"
		// would not reach this method.
		String defVal = messages.eventScheduleWizInstruct();
	    return messageUtil.getMessage("eventScheduleWizInstruct",  defVal);
	}
	
	public String wizFilterInstruct() {
		String defVal = messages.wizFilterInstruct();
	    return messageUtil.getMessage("wizFilterInstruct",  defVal);
	}

	public String normRuleInstruct() {
		String defVal = messages.normRuleInstruct();
	    return messageUtil.getMessage("normRuleInstruct",  defVal);
	}

	public String msoRuleInstruct() {
		String defVal = messages.msoRuleInstruct();
	    return messageUtil.getMessage("msoRuleInstruct",  defVal);
	}
	
	public String contProcRuleInstruct() {
		String defVal = messages.contProcRuleInstruct();
	    return messageUtil.getMessage("contProcRuleInstruct",  defVal);
		
	}


	public String priorRuleInstruct() {
		String defVal = messages.priorRuleInstruct();
	    return messageUtil.getMessage("priorRuleInstruct",  defVal);
	}

	public String targetedTitle() {
		// targetedTitle and targeted, like purge and purgeTitle below, form text and title pairs
		// resolved by two independent lookups.
		String defVal =   messages.targetedTitle();
	    return messageUtil.getMessage("targetedTitle",  defVal);
	}

	public String targeted() {
		String defVal =      messages.targeted();
	    return messageUtil.getMessage("targeted",  defVal);
	}

	public String purge() {
		String defVal =       messages.purge();
	    return messageUtil.getMessage("purge",  defVal);
	}

	public String purgeTitle() {
		String defVal = messages.purgeTitle();
	    return messageUtil.getMessage("purgeTitle",  defVal);
	}

	public String siteSelectLabel() {
		// siteSelectInstructions and targetSiteSelectInstructions are distinct. The "target"
		// prefix gives a different key, not a variant of the same one.
		String defVal =    messages.siteSelectLabel();
	    return messageUtil.getMessage("siteSelectLabel",  defVal);
	}

	public String siteSelectInstructions() {
		String defVal =    messages.siteSelectInstructions();
	    return messageUtil.getMessage("siteSelectInstructions",  defVal);
	}

	public String targetSiteSelectInstructions() {
		String defVal =    messages.targetSiteSelectInstructions();
	    return messageUtil.getMessage("targetSiteSelectInstructions",  defVal);
	}

	public String sitesLabel() {
		String defVal =       messages.sitesLabel();
	    return messageUtil.getMessage("sitesLabel",  defVal);
	}

	public String global() {
		// global, local, none and all use single common words as keys. Each accessor has exactly
		// one key, so every caller of all() gets the same text wherever it is shown.
		String defVal =          messages.global();
	    return messageUtil.getMessage("global",  defVal);
	}

	public String local() {
		String defVal =          messages.local();
	    return messageUtil.getMessage("local",  defVal);
	}

	public String none() {
		String defVal =          messages.none();
	    return messageUtil.getMessage("none",  defVal);
	}

	public String all() {
		String defVal =  messages.all();
	    return messageUtil.getMessage("all",  defVal);
	}

	public String addCustomRule() {
		String defVal = messages.addCustomRule();
	    return messageUtil.getMessage("addCustomRule",  defVal);
	}

	public String logicalSite() {
		String defVal = messages.logicalSite();
	    return messageUtil.getMessage("logicalSite",  defVal);
	}

	public String distributionSite() {
		String defVal =  messages.distributionSite();
	    return messageUtil.getMessage("distributionSite",  defVal);
	}

	public String deleted() {
		String defVal =        messages.deleted();
	    return messageUtil.getMessage("deleted",  defVal);
	}

	public String componentDisplayName() {
		String defVal =        messages.componentDisplayName();
	    return messageUtil.getMessage("componentDisplayName",  defVal);
	}

	public String scheduleCheckBox() {
		String defVal = messages.scheduleCheckBox();
	    return messageUtil.getMessage("scheduleCheckBox",  defVal);
	}

	public String selectTemplate() {
		String defVal = messages.selectTemplate();
	    return messageUtil.getMessage("selectTemplate",  defVal);
	}

	public String buttonLabelOk() {
		// buttonLabelOk and buttonLabelCancel have their own keys, separate from yes, no and
		// cancel above.
		String defVal =       messages.buttonLabelOk();
	    return messageUtil.getMessage("buttonLabelOk",  defVal);
	}

	public String buttonLabelCancel() {
		String defVal =       messages.buttonLabelCancel();
	    return messageUtil.getMessage("buttonLabelCancel",  defVal);
	}

	public String confirmScheduleDeletion() {
		// confirmScheduleDeletion and confirmRuleDelete further down are different keys. The
		// latter passes its default inline rather than through defVal, but the order of the two
		// lookups is the same.
		String defVal =  messages.confirmScheduleDeletion();
	    return messageUtil.getMessage("confirmScheduleDeletion",  defVal);
	}

	public String msgScheduleButCannotShow() {
		String defVal =  messages.msgScheduleButCannotShow();
	    return messageUtil.getMessage("msgScheduleButCannotShow",  defVal);
	}

	/**
	 * The key must stay "liceningAssignment" as spelled. It is matched literally, not against the
	 * method name.
	 */
	public String liceningAssignment() {
		String defVal = messages.liceningAssignment();
	    return messageUtil.getMessage("liceningAssignment",  defVal);
	}

	public String wizardLicensingCriteria() {
		String defVal = messages.wizardLicensingCriteria();
	    return messageUtil.getMessage("wizardLicensingCriteria",  defVal);
	}

	public String licenseToAssign() {
		String defVal = messages.licenseToAssign();
	    return messageUtil.getMessage("licenseToAssign",  defVal);
	}

	public String failsContractValidation() {
		String defVal = messages.failsContractValidation();
	    return messageUtil.getMessage("failsContractValidation",  defVal);
	}

	/**
	 * "msoOverideListingHeader" is matched literally. Renaming the key alone orphans overrides
	 * stored under it.
	 */
	public String msoOverideListingHeader() {
		String defVal = messages.msoOverideListingHeader();
	    return messageUtil.getMessage("msoOverideListingHeader",  defVal);
	}

	public String msoOverrideLabel() {
		// msoOverrideLabel and msoOverideListingHeader above are unrelated keys, and each is
		// spelled in the override source exactly as in its literal.
		String defVal = messages.msoOverrideLabel();
	    return messageUtil.getMessage("msoOverrideLabel",  defVal);
	}

	public String errLoadingMsos() {
		// errLoadingMsos has its own key, separate from the other errLoading texts above.
		String defVal = messages.errLoadingMsos();
	    return messageUtil.getMessage("errLoadingMsos",  defVal);
	}

	public String msoSelectPanelInstructions() {
		String defVal = messages.msoSelectPanelInstructions();
	    return messageUtil.getMessage("msoSelectPanelInstructions",  defVal);
	}

	public String mso() {
		// mso and uuid are short keys resolved exactly like the longer ones, and their length has
		// no effect on the lookup.
		String defVal =     messages.mso();
	    return messageUtil.getMessage("mso",  defVal);
	}

	public String uuid() {
		String defVal =         messages.uuid();
	    return messageUtil.getMessage("uuid",  defVal);
	}

	public String updateDate() {
		String defVal =  messages.updateDate();
	    return messageUtil.getMessage("updateDate",  defVal);
	}

	public String mustSelectMSO() {
		// mustSelectMSO keeps the uppercase form in its key literal, matching the RulesConstants
		// method name.
		String defVal =  messages.mustSelectMSO();
	    return messageUtil.getMessage("mustSelectMSO",  defVal);
	}

	public String warningNotAllDependentSitesAreSelected() {
        String defVal = messages.warningNotAllDependentSitesAreSelected();
        return messageUtil.getMessage("warningNotAllDependentSitesAreSelected",  defVal);
	}

	public String wizardRulePreview() {
		// normRulePreviewInstruct uses the short "norm" form, like normRuleInstruct, rather than
		// "normalization", so overrides must use that form.
		String defVal =   messages.wizardRulePreview();
		return messageUtil.getMessage("wizardRulePreview",  defVal);
	}

	public String normRulePreviewInstruct() {
		String defVal =  messages.normRulePreviewInstruct();
		return messageUtil.getMessage("normRulePreviewInstruct",  defVal);
	}

	public String matchingMasterLabel() {
		String defVal =  messages.matchingMasterLabel();
		return messageUtil.getMessage("matchingMasterLabel",  defVal);
	}
	
	public String matchingSiteLabel() {
		String defVal =  messages.matchingSiteLabel();
		return messageUtil.getMessage("matchingSiteLabel",  defVal);
	}
	
	public String notifySelectViewOption() {
		String defVal =  messages.notifySelectViewOption();
		return messageUtil.getMessage("notifySelectViewOption", defVal);
	}
	
	public String canNotRetrieveData() {
		String defVal = messages.canNotRetrieveData();
		return messageUtil.getMessage("canNotRetrieveData", defVal);
	}
	
	public String removeMetadataField() {
		String defVal = messages.removeMetadataField();
		return messageUtil.getMessage("removeMetadataField", defVal);
	}

	public String enabledCheckboxLabel() {
		// enabledCheckboxLabel uses "enabled" while disableCheckboxLabel below uses "disable".
		// Each key is written out as is, so overrides must follow the same forms.
		String defVal = messages.enabledCheckboxLabel();
		return messageUtil.getMessage("enabledCheckboxLabel", defVal);
	}
	
	public String disableCheckboxLabel() {
		String defVal = messages.disableCheckboxLabel();
		return messageUtil.getMessage("disableCheckboxLabel", defVal);
	}

	/**
	 * "seachPanelCaption" is the key both in RulesConstants and in the override lookup. Both must
	 * change together, and overrides must move to the new key, for the text to keep applying.
	 */
	public String seachPanelCaption()
	{
		String defVal = messages.seachPanelCaption();
		return messageUtil.getMessage("seachPanelCaption", defVal);
	}

	public String searchButtonLabel()
	{
		// searchButtonLabel, searchFieldPlaceholder and searchKeywordsPlaceholder are three
		// separate keys, and the two placeholder texts do not share a lookup.
		String defVal = messages.searchButtonLabel();
		return messageUtil.getMessage("searchButtonLabel", defVal);
	}
	
	public String searchFieldPlaceholder()
	{
		String defVal = messages.searchFieldPlaceholder();
		return messageUtil.getMessage("searchFieldPlaceholder", defVal);
	}

	public String searchKeywordsPlaceholder()
	{
		String defVal = messages.searchKeywordsPlaceholder();
		return messageUtil.getMessage("searchKeywordsPlaceholder", defVal);
	}

	public String searchTips()
	{
		String defVal = messages.searchTips();
		return messageUtil.getMessage("searchTips", defVal);
	}
	
	public String ftsMigrationOngoing()
	{
		String defVal = messages.ftsMigrationOngoing();
		return messageUtil.getMessage("ftsMigrationOngoing", defVal);
	}
	
	public String wizardRuleHistory() {
		String defVal = messages.wizardRuleHistory();
		return messageUtil.getMessage("wizardRuleHistory", defVal);
	}
	
	public String loadingRuleRevision() {
		String defVal = messages.loadingRuleRevision();
		return messageUtil.getMessage("loadingRuleRevision", defVal);
	}

	public String noRevision() {
		// noRevision, failToGetRevision and failToCompareRevision further down are distinct keys
		// for distinct situations.
		String defVal = messages.noRevision();
		return messageUtil.getMessage("noRevision", defVal);
	}

	public String failToGetRevision() {
		String defVal = messages.failToGetRevision();
		return messageUtil.getMessage("failToGetRevision", defVal);
	}
	public String dateColumn() {
		// Each column header resolves on its own. revisionColumn's key is also used by
		// revisionColumnLowerCase.
		String defVal = messages.dateColumn();
		return messageUtil.getMessage("dateColumn", defVal);
	}
	
	public String descriptionColumn() {
		String defVal = messages.descriptionColumn();
		return messageUtil.getMessage("descriptionColumn", defVal);
	}
	public String revisionColumn() {
		String defVal = messages.revisionColumn();
		// Changing this key literal would also require changing the one in
		// revisionColumnLowerCase, or the two would stop sharing an override.
		return messageUtil.getMessage("revisionColumn", defVal);
	}

    /**
     * Only the compiled default is lowercased. The override is looked up under "revisionColumn",
     * the same key revisionColumn() uses, and comes back with its own casing. Example: a default
     * of "Revision" yields "revision", but an override of "REV" is returned as "REV" by both
     * methods.
     */
    public String revisionColumnLowerCase() {
        // toLowerCase without a locale argument follows the runtime's default rules, not the
        // current UI locale.
        String defVal = messages.revisionColumn().toLowerCase();
        // The other accessors pass their default without calling a method on it. Here, toLowerCase
        // runs on the result of messages.revisionColumn(), so a null default would throw before
        // getMessage is reached.
        return messageUtil.getMessage("revisionColumn", defVal);
    }
	
	public String userColumn() {
		String defVal = messages.userColumn();
		return messageUtil.getMessage("userColumn", defVal);
	}
	public String ruleOrder() {
		String defVal = messages.ruleOrder();
		return messageUtil.getMessage("ruleOrder", defVal);
	}
	
	public String filterIs() {
		// filterIs and filterNot are two plain keys. There is no negation logic here, and the
		// "Not" text is simply a separate entry.
		String defVal = messages.filterIs();
		return messageUtil.getMessage("filterIs", defVal);
	}
	
	public String filterNot() {
		String defVal = messages.filterNot();
		return messageUtil.getMessage("filterNot", defVal);
	}
	
	public String showAllDetail() {
		String defVal = messages.showAllDetail();
		return messageUtil.getMessage("showAllDetail", defVal);
	}
	
	public String showDifferencesOnly() {
		String defVal = messages.showDifferencesOnly();
		return messageUtil.getMessage("showDifferencesOnly", defVal);
	}
	
	public String compare() {
		String defVal = messages.compare();
		return messageUtil.getMessage("compare", defVal);
	}
	
	public String rollback() {
		String defVal = messages.rollback();
		return messageUtil.getMessage("rollback", defVal);
	}
	
	public String titleFilterValidationError() {
		// titleFilterValidationError, dataModificationValidationError and validationCriteriaError
		// follow no common key pattern, so each must be overridden by its exact name.
		String defVal = messages.titleFilterValidationError();
		return messageUtil.getMessage("titleFilterValidationError", defVal);
	}
	
	public String dataModificationValidationError() {
		String defVal = messages.dataModificationValidationError();
		return  messageUtil.getMessage("dataModificationValidationError", defVal);
	}
	public String validationCriteriaError() {
		String defVal = messages.validationCriteriaError();
		return messageUtil.getMessage("validationCriteriaError", defVal);
	}
	
	public String infoIndicator() {
		// infoIndicator and errorIndicator are independent of raiseInfoLabel and raiseErrorLabel
		// above, so overriding one pair does not change the other.
		String defVal = messages.infoIndicator();
		return messageUtil.getMessage("infoIndicator", defVal);
	}
	
	public String errorIndicator() {
		String defVal = messages.errorIndicator();
		return messageUtil.getMessage("errorIndicator", defVal);
	}
	
	public String newLicAssignmentRule() {
		// newLicAssignmentRule and licAssignmentDetails use "Lic", while liceningAssignment and
		// the licensing keys use longer forms. Each is matched as written.
		String defVal = messages.newLicAssignmentRule();
		return messageUtil.getMessage("newLicAssignmentRule", defVal);
	}
	
	public String licAssignmentDetails() {
		String defVal = messages.licAssignmentDetails();
		return messageUtil.getMessage("licAssignmentDetails", defVal);
	}
	
	/**
	 * Dynamic lookup for callers that only have a key string at run time. Unlike the typed
	 * accessors, an unknown key does not fail at compile time; it falls back to the key text.
	 */
	public String getString(String key)
	{
		// The key itself is the fallback, so it must be set before the lookup that may throw.
		// Example: getString("fooBar") with no compiled entry passes "fooBar" as the default.
		String defVal = key;
		// Only MissingResourceException is caught. Any other runtime exception from
		// messages.getString leaves the method before getMessage runs, so no override is consulted
		// in that case. A null key is passed unchanged to both calls.
		try {
			// An unknown key throws MissingResourceException from the compiled constants. It is
			// caught so that an override can still supply text for a key RulesConstants does not
			// define.
			defVal = messages.getString(key);
		} catch(MissingResourceException mre) {
			// Fall back to the key itself as the default value
		}
		// The same key is used for both the compiled and the override lookup, so a key found in
		// either source resolves.
		return messageUtil.getMessage(key, defVal);
	}

    /**
     * Same behaviour as the defVal style above: the compiled default is evaluated before
     * getMessage is called, even when an override exists.
     */
    public String failToCompareRevision() {
        // Like the two-line accessors, this typed call has no try/catch. Only getString shields
        // against MissingResourceException.
        return messageUtil.getMessage("failToCompareRevision", messages.failToCompareRevision());
    }

    /**
     * The key must match the RulesConstants method name exactly. Overrides are found by this
     * string, not by the Java name.
     */
    public String shouldOnlyOneContentProcessingAction() {
        return messageUtil.getMessage("shouldOnlyOneContentProcessingAction", messages.shouldOnlyOneContentProcessingAction());
    }
    
    public String failToGetAction() {
        // failToGetAction and failToGetTemplate are separate keys, and each is resolved with its
        // default passed inline.
        return messageUtil.getMessage("failToGetAction", messages.failToGetAction());
    }
    
    public String failToGetTemplate() {
        return messageUtil.getMessage("failToGetTemplate", messages.failToGetTemplate());
    }

    public String prioritizationShouldHaveOneAction() {
        // prioritizationShouldHaveOneAction and shouldOnlyOneContentProcessingAction put the
        // subject in different places in the key. Each is matched as written, so there is no
        // shared pattern to rely on when adding overrides.
        return messageUtil.getMessage("prioritizationShouldHaveOneAction", messages.prioritizationShouldHaveOneAction());
    }

    /**
     * "failtoGetColumns" is matched literally, including its casing. "failToGetColumns" would be a
     * different key.
     */
    public String failtoGetColumns() {
        return messageUtil.getMessage("failtoGetColumns", messages.failtoGetColumns());
    }
    
    public String noRuleSelected() {
        // noRuleSelected and noRuleToChangeOrder further down are distinct keys, even though both
        // concern the absence of a rule.
        return messageUtil.getMessage("noRuleSelected", messages.noRuleSelected());
    }

    public String orderSaved() {
        // orderSaved, savingOrder and unableToSaveRuleOrder give three separate texts around
        // saving an order, and each resolves on its own key.
        return messageUtil.getMessage("orderSaved", messages.orderSaved());
    }

    public String unableToSaveRuleOrder() {
        return messageUtil.getMessage("unableToSaveRuleOrder", messages.unableToSaveRuleOrder());
    }

    /**
     * Confirmation text for deletion. Like every accessor here, it returns the compiled default
     * text when no override is stored under "confirmRuleDelete".
     */
    public String confirmRuleDelete(){
        return messageUtil.getMessage("confirmRuleDelete", messages.confirmRuleDelete());
    }
    
    public String savingOrder() {
        return messageUtil.getMessage("savingOrder", messages.savingOrder());
    }
    
    /**
     * The last accessor. New texts follow the same two-step rule: add the RulesConstants method,
     * then pass its exact name as the key here.
     */
    public String targetRulesDepWarningMessage() {
        return messageUtil.getMessage("targetRulesDepWarningMessage", messages.targetRulesDepWarningMessage());
    }

	public String changeOrder() {
		// changeOrder and the accessors after it use the defVal style again. The lookup sequence
		// is identical to the single-expression accessors above.
		String defVal = messages.changeOrder();
		return messageUtil.getMessage("changeOrder", defVal);
	}

	public String noRuleToChangeOrder() {
		// noRuleToChangeOrder and confirmListAllRulesToChangeOrder are separate keys from
		// changeOrder, so overriding "changeOrder" alters neither.
		String defVal = messages.noRuleToChangeOrder();
		return messageUtil.getMessage("noRuleToChangeOrder", defVal);
	}

	public String confirmListAllRulesToChangeOrder() {
		String defVal = messages.confirmListAllRulesToChangeOrder();
		return messageUtil.getMessage("confirmListAllRulesToChangeOrder", defVal);
	}

	public String failToGetRuleOrderVersion() {
		String defVal = messages.failToGetRuleOrderVersion();
		return messageUtil.getMessage("failToGetRuleOrderVersion", defVal);
	}

	public String confirmLoadLatestRuleOrder() {
		String defVal = messages.confirmLoadLatestRuleOrder();
		return messageUtil.getMessage("confirmLoadLatestRuleOrder", defVal);
	}

	public String errFieldForModifyTime() {
		String defVal = messages.errFieldForModifyTime();
		return messageUtil.getMessage("errFieldForModifyTime", defVal);
	}

	public String confirmIgnoreChanges() {
		// As in every accessor, the key literal equals the RulesConstants method name called on
		// the line above. Keeping the two equal is what lets the override and the default describe
		// the same text.
		String defVal = messages.confirmIgnoreChanges();
		return messageUtil.getMessage("confirmIgnoreChanges", defVal);
	}
}
