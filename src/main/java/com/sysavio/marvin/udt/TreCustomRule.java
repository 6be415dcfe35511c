package com.sysavio.marvin.udt;

import com.ericsson.cms.criteria.ChangesBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A rule implemented by the class named in the className property,
 * configured by a list of {@link TreCustomRuleParameter}s.
 */
@XmlRootElement(name="customRule")
public class TreCustomRule extends TreRule {

	private static final long serialVersionUID = 1L;

	private String className;
	private List<TreCustomRuleParameter> parameters;

	/**
	 * The no-argument constructor fixes the rule type; the full constructor uses whatever type it
	 * is given.
	 */
	public TreCustomRule() {
		setRuleType(RuleType.CUSTOME_RULE);
	}

	public TreCustomRule(List<TreAction> actions, RuleType ruleType, String className, List<TreCustomRuleParameter> parameters) {
		super(actions, ruleType);
		this.className = className;
		this.parameters = parameters;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the className
	 */
	@XmlElement(nillable = true)
	public String getClassName() {
		return className;
	}


	/** 
	 * @param variables the parameters to set
	 */
	public void setParameters(List<TreCustomRuleParameter> variables) {
		this.parameters = variables;
	}

	/**
	 * @return the parameters
	 */
	@XmlElementWrapper(name="customRuleParameters", nillable=true)
	@XmlElement(name="customRuleParameter", nillable = true)
	public List<TreCustomRuleParameter> getParameters() {
		return parameters;
	}


	/**
	 * Clones this rule, copying its actions and all its parameters.
     * @see java.lang.Object#clone()
     */
	@Override
	public TreCustomRule clone() {
		// A null parameter list becomes an empty list in the copy.
		List<TreCustomRuleParameter> paramsClone = new ArrayList<TreCustomRuleParameter>();
		if (parameters != null) {
			for ( TreCustomRuleParameter p: parameters) {
				paramsClone.add(p.clone());
			}
		}
		TreCustomRule clone = new TreCustomRule(cloneActions(), getRuleType(), className, paramsClone);
		// Unlike the cloned actions, the copy keeps the rule id.
		clone.setRuleId(getRuleId());
		return clone;
	}

	@Override
    public boolean hasChanges(TreRule treRule) {
    	// Base fields are compared first. After that, anything that is not a TreCustomRule counts
    	// as changed.
    	if (super.hasChanges(treRule)) {
			return true;
		}
    	if (!(treRule instanceof TreCustomRule)) {
			return true;
		}
    	TreCustomRule custRule = (TreCustomRule) treRule;
    	return new ChangesBuilder()
    		 .appendFields(this.getClassName(), custRule.getClassName())
    		 .appendFields(this.getParameters(), custRule.getParameters())
    		 .build();
    }

}
