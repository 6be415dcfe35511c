/*
 * Formats validation messages through GWT Messages, where each argument fills the placeholder
 * numbered by its position, starting at {0}.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

public interface TitleMessages extends Messages {
	
	/**
	 * Validation Criteria
	 */
	public String validLong(String field, String value);
	public String invalidField(String field);
	public String invalidOperator(String operator);
	public String invalidValue(String field, String value);
}
