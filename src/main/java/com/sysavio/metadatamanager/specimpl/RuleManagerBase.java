package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.spec.IRuleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule sets of one specification: the plug-in's default rule set (rule name to required),
 * overridden per named rule set by the rules stored through the RuleManagerDAO.
 */
public class RuleManagerBase implements IRuleManager {

	private String spec;
	private RuleManagerDAO ruleManagerDAO;
	private Map<String, Boolean> defaultRuleSet = new HashMap<String, Boolean>();

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setRuleManagerDAO(RuleManagerDAO ruleManagerDAO) {
		this.ruleManagerDAO = ruleManagerDAO;
	}

	public void setDefaultRuleSet(Map<String, Boolean> defaultRuleSet) {
		this.defaultRuleSet = defaultRuleSet;
	}

	@Override
	public Map<String, Boolean> getRuleSet(String ruleSet) {
		Map<String, Boolean> rules = new HashMap<String, Boolean>(defaultRuleSet);
		if (ruleManagerDAO != null && ruleSet != null) {
			rules.putAll(ruleManagerDAO.getRuleSet(spec, ruleSet));
		}
		return rules;
	}
}
