package com.sysavio.marvin.udt;

import java.io.Serializable;

/**
 * The id, name and package name of a rule set, read by the queries that list rule sets without
 * loading them.
 */
public class ShallowRuleSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer ruleSetId;
	private String ruleName;
	private String packageName;

	public ShallowRuleSet(Integer ruleSetId, String ruleName, String packageName) {
		this.ruleSetId = ruleSetId;
		this.ruleName = ruleName;
		this.packageName = packageName;
	}

	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getPackageName() {
		return packageName;
	}
}
