/*
 * Abstract base for rules: an ordered list of TreActions and a RuleType, along with an id, a
 * version and dates. Subclasses supply clone, and cloneActions gives them a deep copy of the
 * actions to use in it. hasChanges compares the type and then the actions position by position.
 * RuleType maps each kind to a short key, and lookUp falls back to STANDARD_RULE for any key it
 * does not know.
 */
package com.sysavio.marvin.udt;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Lets JAXB, and Jackson by the ruleType, bind both subclasses where a list is typed only as TreRule.
 */
@XmlSeeAlso( { TreStandardRule.class, TreCustomRule.class })
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "ruleType")
@JsonSubTypes( { @JsonSubTypes.Type(value = TreStandardRule.class, name = "STANDARD_RULE"),
		@JsonSubTypes.Type(value = TreCustomRule.class, name = "CUSTOME_RULE") })
public abstract class TreRule implements Serializable, Cloneable {
	private static final long serialVersionUID = -4033407941523059683L;
	private Integer ruleId;
	// May be null; hasChanges treats null as an empty list, but cloneActions needs it to be
	// non-null.
	private List<TreAction> actions;
	private RuleType ruleType;
	private Date createDate;
	private Date updateDate;
	private Integer version;

	public TreRule() {
	}

	public TreRule(List<TreAction> actions, RuleType ruleType) {
		this.actions = actions;
		this.ruleType = ruleType;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setRuleId(Integer ruleId) {
		this.ruleId = ruleId;
	}

	@XmlAttribute
	public Integer getRuleId() {
		return ruleId;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@XmlElement
	public Integer getVersion() {
		return version;
	}

	public void setActions(List<TreAction> actions) {
		this.actions = actions;
	}

	@XmlElementWrapper(name = "actions", nillable = true)
	@XmlElement(name = "action", nillable = true)
	public List<TreAction> getActions() {
		return actions;
	}

	/**
	 * Determines if the rule is standard or custom
	 */
	public enum RuleType {
		STANDARD_RULE("SR"),
		/**
		 * The constant's name is the Jackson subtype name declared above for TreCustomRule, so the
		 * two must change together.
		 */
		CUSTOME_RULE("CR");

		RuleType(String key) {
			setKey(key);
		}

		/**
		 * Each constant is a single shared instance, so changing a key changes it everywhere, and
		 * lookUp matches against the new key.
		 */
		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		private String key;

		/**
		 * Example: lookUp("CR") gives CUSTOME_RULE. lookUp("XX") or lookUp(null) gives
		 * STANDARD_RULE, since no key equals them.
		 */
		public static RuleType lookUp(String key) {
			for (RuleType rt : values()) {
				if (rt.key.equals(key)) {
					return rt;
				}
			}

			// return default
			return STANDARD_RULE;
		}
	}

	// Protected, so only subclasses fix the type; Jackson reads this property as the type id.
	protected void setRuleType(RuleType ruleType) {
		this.ruleType = ruleType;
	}

	@XmlElement(nillable = true)
	public RuleType getRuleType() {
		return ruleType;
	}

	@Override
	abstract public TreRule clone();

	// TreAction.clone leaves out the action ids, order and dates, so the copied actions carry only
	// the methods and cloned params.
	protected List<TreAction> cloneActions(){
		List<TreAction> actionsClone = new ArrayList<TreAction>();
		for(TreAction a : this.actions){
			actionsClone.add(a.clone());
		}
		return actionsClone;
	}

	/**
	 * True when the type or the actions (methods and parameter values, in order) differ from the
	 * given rule's. Subclasses compare their own fields after this.
	 */
	public boolean hasChanges(TreRule rule) {
		// Being compared with no rule, or with a rule of another type, counts as a change.
		if (rule == null || ruleType != rule.getRuleType()) {
			return true;
		}
		// Null and empty action lists compare as equal, so neither one counts as a change against
		// the other.
		List<TreAction> mine = actions == null ? new ArrayList<TreAction>() : actions;
		List<TreAction> theirs = rule.getActions() == null ? new ArrayList<TreAction>() : rule.getActions();
		if (mine.size() != theirs.size()) {
			return true;
		}
		for (int i = 0; i < mine.size(); i++) {
			TreAction a = mine.get(i);
			TreAction b = theirs.get(i);
			// Objects.equals lets two null methods count as the same.
			if (!Objects.equals(a.getMethod(), b.getMethod())) {
				return true;
			}
			// Example: params [a=1, b=2] against [b=2, a=1] count as a change, because entries are
			// matched by position, not by name.
			List<TreActionParameterValue> pa = a.getParams() == null ? new ArrayList<TreActionParameterValue>() : a.getParams();
			List<TreActionParameterValue> pb = b.getParams() == null ? new ArrayList<TreActionParameterValue>() : b.getParams();
			if (pa.size() != pb.size()) {
				return true;
			}
			// Only name and value are compared; ids and dates are ignored.
			for (int j = 0; j < pa.size(); j++) {
				if (!Objects.equals(pa.get(j).getName(), pb.get(j).getName())
						|| !Objects.equals(pa.get(j).getValue(), pb.get(j).getValue())) {
					return true;
				}
			}
		}
		return false;
	}
}
