package com.sysavio.cms.data;

import com.sysavio.marvin.udt.TreRuleSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A rule set sent for import, with whether it may overwrite the rule set of the same uuid.
 */
@XmlRootElement(name = "ruleSetToSave")
public class RuleSetToSave {

	private TreRuleSet ruleSet;
	private boolean overwrite;

	public RuleSetToSave() {
	}

	@XmlElement(name = "ruleSet")
	public TreRuleSet getRuleSet() {
		return ruleSet;
	}

	public void setRuleSet(TreRuleSet ruleSet) {
		this.ruleSet = ruleSet;
	}

	@XmlElement(name = "overwrite")
	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
}
