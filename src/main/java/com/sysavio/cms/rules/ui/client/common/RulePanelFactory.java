/*
 * Picks and creates the rule set panel that matches a rule package, with one fresh panel per call.
 * The class cannot be instantiated and exposes only a static create method.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.rules.ui.client.contentprocessing.ContentProcessingRuleSetPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.licenseassignment.LicAssignmentRuleSetPanel;
import com.sysavio.cms.rules.ui.client.msooverride.MsoOverrideRuleSetPanel;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationRuleSetPanel;
import com.sysavio.cms.rules.ui.client.prioritization.PrioritizationRuleSetPanel;
import com.sysavio.cms.rules.ui.client.targeting.TargetingRuleSetPanel;
import com.sysavio.cms.rules.ui.client.validation.ValidationRuleSetPanel;

public class RulePanelFactory {
	private RulePanelFactory(){}

	/**
	 * Each listed package gets a new panel instance on every call, and any other package value
	 * returns null. A null pkgType throws NullPointerException at the switch, because switching on
	 * an enum dereferences it.
	 */
	public static RulePanel create(Packages pkgType){
		switch (pkgType){
		case VALIDATION: 		return new ValidationRuleSetPanel();
		case NORMALIZATION: 	return new NormalizationRuleSetPanel();
		case TARGETING: 		return new TargetingRuleSetPanel();
		case PROCESSING: 		return new ContentProcessingRuleSetPanel();
		case PRIORITIZATION: 	return new  PrioritizationRuleSetPanel();
		case LICENSING: 		return new LicAssignmentRuleSetPanel();
		case MSOOVERRIDE: 		return new MsoOverrideRuleSetPanel();
		default: return null;
		}
	}

}
