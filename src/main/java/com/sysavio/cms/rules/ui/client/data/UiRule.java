package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of a rule set as the editor holds it: its id (-1 for a new rule) and its actions. A
 * standard rule adds its conditions, a custom rule its class and parameters.
 */
public abstract class UiRule implements IsSerializable {

	private int id = -1;

	private List<UIAction> actions = new ArrayList<UIAction>();

	public UiRule() {
	}

	public UiRule(List<UIAction> actions) {
		this.actions = actions;
	}

	public UiRule(int id, List<UIAction> actions) {
		this.id = id;
		this.actions = actions;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<UIAction> getActions() {
		return actions;
	}

	public void setActions(List<UIAction> actions) {
		this.actions = actions;
	}

	public abstract UiRuleType getRuleType();
}
