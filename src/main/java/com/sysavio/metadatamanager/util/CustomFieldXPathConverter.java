package com.sysavio.metadatamanager.util;

/**
 * Turns the search path of a custom field, /Fields/CustomFields/CustomField[@name=Genre] (or with
 * a quoted name), into the path of its stored value in the document:
 * /Fields/CustomFields/CustomField[@name="Genre"]/@value.
 */
public final class CustomFieldXPathConverter {

	private static final String PREFIX = "/Fields/CustomFields/CustomField[@name=";

	private CustomFieldXPathConverter() {
	}

	public static String getActualXpath(String xpath) {
		if (xpath == null || !xpath.startsWith(PREFIX)) {
			return xpath;
		}
		int end = xpath.indexOf(']', PREFIX.length());
		String name = xpath.substring(PREFIX.length(), end).replace("\"", "").replace("'", "");
		return PREFIX + "\"" + name + "\"]/@value";
	}
}
