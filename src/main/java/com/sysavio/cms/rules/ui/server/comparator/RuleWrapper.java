package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.rules.ui.client.data.UiRule;

/**
 * A rule with its position in the rule list it comes from.
 */
public class RuleWrapper {

	private final int index;

	private final UiRule node;

	public RuleWrapper(int index, UiRule node) {
		this.index = index;
		this.node = node;
	}

	public int getIndex() {
		return index;
	}

	public UiRule getNode() {
		return node;
	}
}
