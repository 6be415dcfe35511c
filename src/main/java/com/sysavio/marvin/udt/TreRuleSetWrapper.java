/*
 * Registers a JAXB factory that wraps a TreRuleSet in an unqualified ruleSet element for
 * marshalling.
 */
package com.sysavio.marvin.udt;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class TreRuleSetWrapper {
	
	private TreRuleSet treRuleSet;

	/**
	 * @return the treRuleSet
	 */
	public TreRuleSet getTreRuleSet() {
		return treRuleSet;
	}

	/**
	 * @param treRuleSet the treRuleSet to set
	 */
	public void setTreRuleSet(TreRuleSet treRuleSet) {
		this.treRuleSet = treRuleSet;
	}
	
	/**
	 * Wraps the argument, not the stored field, in a new element on each call; the null scope
	 * makes the declaration global.
	 */
	@XmlElementDecl(name = "ruleSet")
    public JAXBElement<TreRuleSet> getRuleSetElement(TreRuleSet treRuleSet) {
		return new JAXBElement<TreRuleSet>(new QName("ruleSet"), TreRuleSet.class, null, treRuleSet);		
    }
	
	

}
