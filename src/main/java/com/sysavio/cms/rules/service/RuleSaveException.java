/*
 * Checked exception that carries the RuleServiceStatus reasons a save failed; the list reference
 * is kept as passed and may be null.
 */
package com.sysavio.cms.rules.service;

import java.io.Serializable;
import java.util.List;

public class RuleSaveException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;
	List<RuleServiceStatus> reasons;
	
	public RuleSaveException(List<RuleServiceStatus> reasons) {
		this.reasons = reasons;
	}
	
	public List<RuleServiceStatus> getReasons() {
		return reasons;
	}
	
}
