/*
 * Holds one rule of a rule set: a condition tree, an ordered list of actions, a back-reference to
 * the owning TreRuleSet, and audit and version fields. Apart from toString and its private helper,
 * which render a text block from the owning set's name and this rule's id, each method is a plain
 * accessor.
 */
package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Represents a rule, contained w/ a rule set.
 */
public class TreRule implements Serializable {

	private static final long serialVersionUID = -4033407941523059683L;
	
	private Integer ruleId;
	private TreExpNode conditions;
	private List<TreAction> actions;
	private TreRuleSet ruleSet;
	private java.util.Date createDate;
	private java.util.Date updateDate;
	private Integer version;

	public TreRule() {

	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate;
	}

	public java.util.Date getUpdateDate() {
		return updateDate;
	}

	public void setRuleId(Integer ruleId) {
		this.ruleId = ruleId;
	}

	public Integer getRuleId() {
		return ruleId;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getVersion() {
		return version;
	}

	public void setActions(List<TreAction> actions) {
		this.actions = actions;
	}

	public List<TreAction> getActions() {
		return actions;
	}
	
	/**
	 * Placeholder text for the rule's conditions.
	 * @return
	 */
	private String conditions() {
		String s = "IMPLEMENT THIS!";
		return s;
	}
	
	@Override
	public String toString() {
		String s = "";
		// Needs ruleSet set first, or this line throws NullPointerException; for rule name "Nat"
		// and id 7 the header reads rule "Nat_7", and a null id prints as "null".
		s += "rule \"" + ruleSet.getRuleName() + "_" + ruleId + "\"\n";
		s += "when\n";
		// The when section is filled from conditions(), not from the conditions field, and nothing
		// is written after then.
		s += "\t" + this.conditions() + "\n";
		s += "then\n";
		
		return s;
	}

	public void setRuleSet(TreRuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}

	public TreRuleSet getRuleSet() {
		return ruleSet;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(TreExpNode conditions) {
		this.conditions = conditions;
	}

	/**
	 * @return the conditions
	 */
	public TreExpNode getConditions() {
		return conditions;
	}

}
