package com.sysavio.cms.rules.customrules;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Map;

/**
 * This interface is designed for the implementation of custom business rules.
 * Implementing this interface will allow the runner classes to add the rule to the target rule execution.
 */
public interface CustomValidationRule extends CustomRule{

	/**
	 * The applicable rule will be run and it value returned.
	 * @param ruleParameters
	 * @param title
	 * @return
	 */
	boolean evalulteCriteria(Map<String, Object> ruleParameters, Title title);
	
}
