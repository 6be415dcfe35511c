package com.sysavio.cms.rules.service;

import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;

/**
 * Builds what callers report about a rules run from its RuleResults.
 */
public final class RuleResultsBuilder {

	private RuleResultsBuilder() {
	}

	/**
	 * The normalized title with a description of the field changes the normalization made, one
	 * change a line: rule set name, asset and xpath, old value and new value.
	 */
	public static NormalizedItem composeNormalizedItem(RuleResults results) {
		StringBuilder info = new StringBuilder();
		for (NormalizationActionChange change : results.getChanges()) {
			if (info.length() > 0) {
				info.append('\n');
			}
			info.append(change.getRuleSetName()).append(": ").append(change.getSectionType()).append(change.getXpath())
					.append(" '").append(change.getFrom()).append("' -> '").append(change.getTo()).append('\'');
		}
		return new NormalizedItem(results.getTitle(), info.toString());
	}
}
