package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.IField;

import java.util.regex.Pattern;

/**
 * Checks field values against their data type (the FIELDINVALID operator). Values of integer,
 * float and date fields are invalid when they did not parse; boolean values must be true or false
 * and time values HH:mm:ss. An empty value is not invalid.
 */
public final class StrictFieldValidator {

	private static final Pattern TIME = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d");

	private StrictFieldValidator() {
	}

	public static boolean isInvalidFieldValue(IField field) {
		String value = field.getValue();
		if (value == null || value.isEmpty()) {
			return false;
		}
		if (Boolean.FALSE.equals(field.getParsable())) {
			return true;
		}
		String dataType = field.getDataType();
		if ("boolean".equals(dataType)) {
			return !("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value));
		}
		if ("time".equals(dataType)) {
			return !TIME.matcher(value).matches();
		}
		return false;
	}

	/**
	 * True when any field of the tree holds an invalid value.
	 */
	public static boolean isInvalidFieldTreeValues(FieldTree tree) {
		for (Field field : tree.depthFirstTraversal()) {
			if (field != null && isInvalidFieldValue(field)) {
				return true;
			}
		}
		return false;
	}
}
