/*
 * Holds one rule set: its rules, the events that trigger it, an owning package, an optional title
 * filter, an enabled flag, a version and audit dates. Rule sets order by ascending id through
 * compareTo; all other methods are plain accessors.
 */
package com.sysavio.marvin.udt;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Represents a particular set of rules on a certain event. If a new rule set
 * needs to be created, but that rule applies to the same event as another, a
 * new set should be created, and the same events attached to it.
 */
public class TreRuleSet implements Serializable, Comparable<TreRuleSet> {

	private static final long serialVersionUID = 7197005489007721384L;

	private Integer ruleSetId;
	private List<TreRule> rules;
	/**
	 * A set, so one rule set can be attached to many events, with each event held once as judged
	 * by TreEvent equality.
	 */
	private Set<TreEvent> events;
	private Integer version;
	private String ruleName;
	private TrePackage tpackage;
	private TreTitleFilter filter;
	/**
	 * Boxed, so it may be null as well as true or false; unboxing a null value throws
	 * NullPointerException.
	 */
	private Boolean enabled;
	private java.util.Date createDate;
	private java.util.Date updateDate;
	
	private Integer order_;

	public void setRules(List<TreRule> rules) {
		this.rules = rules;
	}

	public List<TreRule> getRules() {
		return rules;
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

	public void setEvents(Set<TreEvent> events) {
		this.events = events;
	}

	public Set<TreEvent> getEvents() {
		return events;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getVersion() {
		return version;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getRuleName() {
		return ruleName;
	}

	public TreRuleSet() {
	}

	public void setRuleSetId(Integer ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public void setFilter(TreTitleFilter filter) {
		this.filter = filter;
	}

	public TreTitleFilter getFilter() {
		return filter;
	}

	public void setTpackage(TrePackage tpackage) {
		this.tpackage = tpackage;
	}

	public TrePackage getTpackage() {
		return tpackage;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	@Override
	public int compareTo(TreRuleSet comp) {

		// Both ids must be non-null, since unboxing a null throws NullPointerException; ids 3 and
		// 10 give -7, so set 3 sorts before set 10.
		return this.ruleSetId - comp.getRuleSetId();

	}
}
