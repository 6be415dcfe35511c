/*
 * Holds rule sets for XML output under a ruleSetsListing root, wrapped in a ruleSets element with
 * one ruleSet element each.
 */
package com.sysavio.cms.data;

import com.sysavio.marvin.udt.TreRuleSet;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ruleSetsListing")
public class RuleSetsListing {

	private List<TreRuleSet> ruleSets;	
	
	public RuleSetsListing(List<TreRuleSet> ruleSets) {
		// Keeps the caller's list itself, so later changes to it show here; a null list stays
		// null.
		this.ruleSets = ruleSets;
	}
	
	public RuleSetsListing() {
		// JAXB needs this no-argument constructor to unmarshal; it starts with an empty list.
		ruleSets = new ArrayList<>();
	}
	
    @XmlElementWrapper(name = "ruleSets", nillable=true)
    @XmlElement(name = "ruleSet", nillable=true)
	public List<TreRuleSet> getRuleSets() {
		return ruleSets;
	}

	public void setRuleSets(List<TreRuleSet> ruleSets) {
		this.ruleSets = ruleSets;
	}
	
}
