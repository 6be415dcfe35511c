package com.sysavio.cms.rules.customrules;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Map;

/**
 * This interface is designed for the implementation of custom business rules.
 * Implementing this interface will allow the runner classes to add the rule to the target rule execution.
 */
public interface CustomNormalizationRule extends CustomRule{

	/**
	 * Unlike CustomValidationRule, which returns a boolean, a normalization rule returns full
	 * RuleResults for the title. ruleParameters holds the values for this run.
	 */
	public RuleResults runRule(Map<String,Object> ruleParameters, Title title);
}
