package com.sysavio.watchpoint.pmm.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata fields (XPaths) that every file of a title must fill: the comma-separated key
 * "requiredFileFields" of pmm.properties (none when the key is absent).
 */
public final class RequiredFileFieldsConfig {

	private static final String REQUIRED_FILE_FIELDS = "requiredFileFields";

	private static final RequiredFileFieldsConfig instance = new RequiredFileFieldsConfig();

	private RequiredFileFieldsConfig() {
	}

	public static RequiredFileFieldsConfig getInstance() {
		return instance;
	}

	public List<String> getRequiredFields() throws IOException {
		List<String> fields = new ArrayList<String>();
		String value = PMMProperties.getInstance().getProperty(REQUIRED_FILE_FIELDS);
		if (value != null) {
			for (String field : value.split(",")) {
				if (field.trim().length() > 0) {
					fields.add(field.trim());
				}
			}
		}
		return fields;
	}
}
