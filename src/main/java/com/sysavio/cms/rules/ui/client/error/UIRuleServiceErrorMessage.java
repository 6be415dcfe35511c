package com.sysavio.cms.rules.ui.client.error;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Why the rules service refused a request: an error code (a key of RuleServiceErrorMessages) and
 * its parameters.
 */
public class UIRuleServiceErrorMessage implements IsSerializable {

	private String errorCode;
	private List<String> parameters = new ArrayList<String>();

	public UIRuleServiceErrorMessage() {
	}

	public UIRuleServiceErrorMessage(String errorCode, List<String> parameters) {
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
