package com.sysavio.metadatamanager.spec;

import java.util.Map;

/**
 * Gives the rule sets of a specification: rule name to whether the rule is required.
 */
public interface IRuleManager {

	Map<String, Boolean> getRuleSet(String ruleSet);
}
