package com.sysavio.cms.rules.ui.client.data.customrules;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The value a custom rule of a rule set gives to one parameter of its class.
 */
public class UiCustomRuleParameter implements IsSerializable {

	private String key;
	private String value;

	public UiCustomRuleParameter() {
	}

	public UiCustomRuleParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
