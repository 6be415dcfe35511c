/*
 * Stores a custom rule as a UiRule: the id and actions are kept by UiRule through the super
 * constructors, and this class adds the plug-in class name and the parameter values, and reports
 * its type as CUSTOM_RULE.
 */
package com.sysavio.cms.rules.ui.client.data.customrules;

import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiRuleType;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom rule of a rule set: the class of the custom rule plug-in and its parameter values.
 */
public class UiCustomRule extends UiRule {

	private String className;

	/**
	 * Starts empty only for the no-argument constructor; the other constructors and the setter
	 * store the given list by reference, so a null argument leaves it null.
	 */
	private List<UiCustomRuleParameter> parameters = new ArrayList<UiCustomRuleParameter>();

	public UiCustomRule() {
	}

	/**
	 * The id keeps UiRule's -1, so the result counts as a new rule.
	 */
	public UiCustomRule(List<UIAction> actions, String className, List<UiCustomRuleParameter> parameters) {
		super(actions);
		this.className = className;
		this.parameters = parameters;
	}

	public UiCustomRule(int id, List<UIAction> actions, String className, List<UiCustomRuleParameter> parameters) {
		super(id, actions);
		this.className = className;
		this.parameters = parameters;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<UiCustomRuleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<UiCustomRuleParameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public UiRuleType getRuleType() {
		// Always CUSTOM_RULE, whatever the class name or parameters.
		return UiRuleType.CUSTOM_RULE;
	}
}
