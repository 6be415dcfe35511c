/*
 * Prints an emptiness check on a new PredicateList; the check ignores its argument and returns
 * false.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;

import org.junit.Test;

public class PrediTest {

	@Test
	public void testIsEmpty(){
		PredicateList l = new PredicateList();
		System.out.println(isEmpty(l));
	}
	
	public boolean isEmpty(PredicateList l){
		return false;
		
	}
	
	
}
