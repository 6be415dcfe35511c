/*
 * Unchecked exception carrying the RuleServiceStatus reasons a dissociation failed; the list
 * reference is stored as passed, not copied.
 */
package com.sysavio.cms.rules.service;

import java.util.List;

public class RuleDissociateException extends RuntimeException {

	private static final long serialVersionUID = 6149701936887780101L;
	List<RuleServiceStatus> reasons;
	
	public RuleDissociateException(List<RuleServiceStatus> reasons) {
		this.reasons = reasons;
	}
	
	public List<RuleServiceStatus> getReasons() {
		return reasons;
	}
	
}
