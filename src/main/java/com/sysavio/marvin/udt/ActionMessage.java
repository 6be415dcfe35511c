package com.sysavio.marvin.udt;

import java.io.Serializable;

/**
 * A message returned by a rule action, tagged with the rule set that produced it.
 */
public class ActionMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	private Integer ruleSetId;

	public ActionMessage() {
	}

	public ActionMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleSetId(Integer ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	@Override
	public String toString() {
		return message;
	}
}
