/*
 * Unchecked exception declared by disassociateRuleSetsSite for rule sets not linked to the site;
 * it keeps their ids, readable through getRuleSets. The private setter means the list reference is
 * set only in the constructor.
 */
package com.sysavio.cms.rules.service.category;

import java.util.List;

public class RuleSetsNotAssocWSiteExpception extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	private List<Integer> ruleSetIds;
	
	public RuleSetsNotAssocWSiteExpception(List<Integer> ruleSetIdList) {
		this.setRuleSets(ruleSetIdList);
	}

	private void setRuleSets(List<Integer> ruleSetIdList) {
		this.ruleSetIds = ruleSetIdList;
	}

	public List<Integer> getRuleSets() {
		return ruleSetIds;
	}

}
