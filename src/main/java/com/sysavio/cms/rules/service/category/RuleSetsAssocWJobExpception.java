/*
 * Unchecked exception declared by IRuleManager.disassociateRuleSetsSite for rule sets still
 * attached to jobs. Its issues list pairs each reported rule set id with its job names.
 */
package com.sysavio.cms.rules.service.category;

import java.util.List;

public class RuleSetsAssocWJobExpception extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private List<RuleSetJobsAssoc> issues;
	
	/**
	 * This form leaves issues null until setIssues is called, so getIssues can return null.
	 */
	public RuleSetsAssocWJobExpception() {
	}
	
	public RuleSetsAssocWJobExpception(List<RuleSetJobsAssoc> issues) {
		this.setIssues(issues);
	}

	public void setIssues(List<RuleSetJobsAssoc> issues) {
		this.issues = issues;
	}

	public List<RuleSetJobsAssoc> getIssues() {
		return issues;
	}
	
	
	/**
	 * One entry of the issues list: a rule set id and the names of the jobs it is attached to.
	 */
	public static class RuleSetJobsAssoc {
		private int ruleSetId;
		private List<String> jobNames;
		
		public RuleSetJobsAssoc(int ruleSetId, List<String> jobNames) {
			this.ruleSetId = ruleSetId;
			this.jobNames = jobNames;
		}
		
		public int getRuleSetId() {
			return ruleSetId;
		}
		public void setRuleSetId(int ruleSetIds) {
			this.ruleSetId = ruleSetIds;
		}
		public List<String> getJobNames() {
			return jobNames;
		}
		public void setJobNames(List<String> jobNames) {
			this.jobNames = jobNames;
		}
	}
	
}
