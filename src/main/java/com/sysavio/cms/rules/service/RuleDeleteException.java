package com.sysavio.cms.rules.service;

import java.io.Serializable;
import java.util.List;

/**
 * The perpose of this exception is to report the reasons for delete failure.
 */
public class RuleDeleteException extends Exception implements Serializable {

	/**
	 * Exception already implements Serializable, so the extra interface changes nothing. Being
	 * checked, callers of the delete methods must handle it.
	 */
	private static final long serialVersionUID = 6149701936887780101L;

	List<RuleServiceStatus> reasons;

	
	/**
	 * The list is kept as given and is not copied; each status carries an error code and its
	 * parameters.
	 */
	public RuleDeleteException(List<RuleServiceStatus> reasons) {
		this.reasons = reasons;
	}
	
	public List<RuleServiceStatus> getReasons() {
		return reasons;
	}
}
