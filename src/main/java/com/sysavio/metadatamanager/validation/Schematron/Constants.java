package com.sysavio.metadatamanager.validation.Schematron;

/**
 * Layout of the text of a Schematron report: "code|field1,field2|info1,info2" (the info part is
 * optional). The delimiters are regular expressions for String.split.
 */
final class Constants {

	static final String ERROR_TEXT_DELIMITER = "\\|";
	static final String INFO_DELIMITER = ",";
	static final int ERROR_CODE_POSITION = 0;
	static final int ERROR_FIELDS_POSITION = 1;
	static final int ERROR_INFO_POSITION = 2;
	static final int ERROR_MAX_ITEM_COUNT = 3;

	/** Code of the error for a required field that is missing. */
	static final String REQUIRED_FIELD_ERROR = "ERR-02";

	private Constants() {
	}
}
