/*
 * Builds a rule-set diff with four named sections, for properties, sites, title filter and rules,
 * each produced by an inherited comparison method.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

/**
 * Compares two ValidationRuleSet
 */
public class ValidationRuleSetComparator extends BaseRuleSetComparator {
	public ValidationRuleSetComparator() {
		super();
	}

	@Override
	public Diff compare(UIRuleSet ruleset1, UIRuleSet ruleset2) {
		return Diff.builder()
				.appendSubDiff("RULE_PROPERTIES", compareProperties(ruleset1, ruleset2))
				.appendSubDiff("RULE_SITES", compareSites(ruleset1, ruleset2))
				.appendSubDiff("RULE_TITLE_FILTER", compareTitleFilter(ruleset1, ruleset2))
				.appendSubDiff("RULE_RULES", compareRules(ruleset1, ruleset2)).build();
	}


}
