package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom rule that can be added to a rule set: its display name, its class and the parameters
 * the user fills in.
 */
public class DisplayCustomRule implements IsSerializable {

	private String displayName;
	private String className;
	private List<UiDisplayCustRuleParam> parameters = new ArrayList<UiDisplayCustRuleParam>();

	public DisplayCustomRule() {
	}

	public DisplayCustomRule(String displayName, String className, List<UiDisplayCustRuleParam> parameters) {
		this.displayName = displayName;
		this.className = className;
		this.parameters = parameters;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getClassName() {
		return className;
	}

	public List<UiDisplayCustRuleParam> getParameters() {
		return parameters;
	}
}
