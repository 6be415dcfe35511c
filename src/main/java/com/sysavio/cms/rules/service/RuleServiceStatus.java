/*
 * Mutable status record used in the rule exceptions' reason lists: a canProceed flag, an error
 * code, and string parameters for that code.
 */
package com.sysavio.cms.rules.service;

import java.util.ArrayList;
import java.util.List;

public class RuleServiceStatus {

	private String errorCode;
	private List<String> parameters;
	private boolean canProceed;
	
	/**
	 * Success-style form: the error code is an empty string and the parameter list is a new empty
	 * ArrayList, so callers can add to getParameters() at once.
	 */
	public RuleServiceStatus(boolean canProceed) {
		this.canProceed = canProceed;
		this.errorCode="";
		this.parameters=new ArrayList<String>();
	}
	
	public RuleServiceStatus(boolean canProceed, String error, List<String> parameters) {
		this.errorCode = error;
		this.parameters = parameters;
		this.canProceed=canProceed;
	}
	
	/**
	 * Wraps the single parameter in a new one-element list; a null parameter yields a list holding
	 * one null.
	 */
	public RuleServiceStatus(boolean canProceed, String errorCode, String parameter) {
		this.errorCode = errorCode;
		List<String> parameters = new ArrayList<String>();
		parameters.add(parameter);
		this.parameters = parameters;
		this.canProceed=canProceed;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setCanProceed(boolean canProceed) {
		this.canProceed = canProceed;
	}
	
	public boolean canProceed() {
		return canProceed;
	}
	
	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}
	
	public List<String> getParameters() {
		return parameters;
	}
}
