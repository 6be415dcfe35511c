/*
 * Orders rule sets ascending by their order value, so sorting puts lower order numbers first.
 */
package com.sysavio.cms.services.client;

import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Comparator;

public class OrderBasedComparator implements Comparator<TreRuleSet> {

	@Override
	public int compare(TreRuleSet ruleSet1, TreRuleSet ruleSet2) {
		// Order 3 versus 5 gives -2, placing the first rule set earlier.
		return ruleSet1.getOrder_().intValue() - ruleSet2.getOrder_().intValue();

	}

}
