/*
 * Names the two title validation failures and maps each one to the message key that getCode
 * returns for display.
 */
package com.sysavio.watchpoint.pmm.title.validation;

/**
 * Codes of title validation failures (message keys).
 */
public enum TitleValidationCode {
	EXTERNAL_TITLE_DUPLICATE("title.external.duplicate"),
	EXTERNAL_TITLE_MISSING("title.external.missing");

	private final String code;

	private TitleValidationCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
