/*
 * Gives a tree shape: each node refers to its parent and keeps a list of its children.
 */
package com.sysavio.cms.rules.ui.server;

import java.util.ArrayList;
import java.util.List;

public class PredicateRowBaseTest {

	protected PredicateRowBaseTest parentList;
	protected List<PredicateRowBaseTest> children = new ArrayList<PredicateRowBaseTest>();
	
}
