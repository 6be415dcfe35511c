/*
 * Records one normalization field change as an immutable value: every field is final and set once
 * by the constructor, and the getters only return it. RuleResults gathers these through addChange
 * and carries them over in merge.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;

/**
 * One field change made by a normalization action: which rule set, rule and action made it, the
 * asset (section) and xpath of the field, and the values before and after.
 */
public class NormalizationActionChange implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer ruleSetId;
	private final String ruleSetName;
	private final Integer ruleId;
	private final String actionDisplayNameKey;
	private final String actionMethod;
	private final String sectionType;
	private final String xpath;
	private final String from;
	private final String to;

	/**
	 * Arguments are stored without checks, so any of them may be null.
	 */
	public NormalizationActionChange(Integer ruleSetId, String ruleSetName, Integer ruleId, String actionDisplayNameKey,
			String actionMethod, String sectionType, String xpath, String from, String to) {
		this.ruleSetId = ruleSetId;
		this.ruleSetName = ruleSetName;
		this.ruleId = ruleId;
		this.actionDisplayNameKey = actionDisplayNameKey;
		this.actionMethod = actionMethod;
		this.sectionType = sectionType;
		this.xpath = xpath;
		this.from = from;
		this.to = to;
	}

	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public String getRuleSetName() {
		return ruleSetName;
	}

	public Integer getRuleId() {
		return ruleId;
	}

	public String getActionDisplayNameKey() {
		return actionDisplayNameKey;
	}

	public String getActionMethod() {
		return actionMethod;
	}

	public String getSectionType() {
		return sectionType;
	}

	public String getXpath() {
		return xpath;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	@Override
	public String toString() {
		// sectionType and xpath are joined with no separator, so rule set Clean, rule 5, method
		// trim, section title, xpath /name, from a to b gives "Clean/5 trim title/name: a -> b"; a
		// null field prints as null.
		return ruleSetName + "/" + ruleId + " " + actionMethod + " " + sectionType + xpath + ": " + from + " -> " + to;
	}
}
