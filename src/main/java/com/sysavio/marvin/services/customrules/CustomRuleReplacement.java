package com.sysavio.marvin.services.customrules;

import com.sysavio.marvin.udt.TreStandardRule;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file of plugins/rules/ruleReplacements: the class name of a retired custom rule and the
 * standard rules that replace it, where "{key}" stands for the value of the custom rule's
 * parameter key.
 */
@XmlRootElement(name = "customRuleReplacement")
public class CustomRuleReplacement {

	private String customRuleSignature;

	private List<TreStandardRule> rules = new ArrayList<TreStandardRule>();

	@XmlElement(required = true)
	public String getCustomRuleSignature() {
		return customRuleSignature;
	}

	public void setCustomRuleSignature(String customRuleSignature) {
		this.customRuleSignature = customRuleSignature;
	}

	@XmlElementWrapper(name = "rules")
	@XmlElement(name = "standardRule")
	public List<TreStandardRule> getRules() {
		return rules;
	}

	public void setRules(List<TreStandardRule> rules) {
		this.rules = rules;
	}
}
