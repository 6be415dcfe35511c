package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom rules of a package as a tree: a node holds one custom rule, or none at the root, and
 * its child nodes.
 */
public class UiCustomRuleTree implements IsSerializable {

	private DisplayCustomRule customRules;

	private List<UiCustomRuleTree> nodes = new ArrayList<UiCustomRuleTree>();

	public UiCustomRuleTree() {
	}

	public UiCustomRuleTree(DisplayCustomRule customRule) {
		this.customRules = customRule;
	}

	/**
	 * The custom rule of this node, null for the root.
	 */
	public DisplayCustomRule getCustomRules() {
		return customRules;
	}

	public List<UiCustomRuleTree> getNodes() {
		return nodes;
	}

	/**
	 * Adds a child node holding the rule.
	 */
	public void addRule(DisplayCustomRule rule) {
		nodes.add(new UiCustomRuleTree(rule));
	}
}
