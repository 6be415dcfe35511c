package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.contentmgmt.titlelist.model.Field;
import com.sysavio.cms.contentmgmt.titlelist.model.Option;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the JAXB field definitions of the title list data model to a list of Field objects carrying the same
 * information.
 */
public class TitleListModelConverter {

	private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

	// static-only
	private TitleListModelConverter() {

	}

	/**
	 * Output keeps input order, one Field per entry.
	 */
	public static List<Field> convertFieldList(List<JaxbField> fieldList) {
		List<Field> convertedList = new ArrayList<Field>();

		// Convert each JAXB field definition
		for (JaxbField field : fieldList) {
			Field convertedField = convertField(field);
			convertedList.add(convertedField);
		}

		return convertedList;
	}

	private static Field convertField(JaxbField jaxbField) {
		Field convertedField = new Field();

		convertedField.setName(jaxbField.getName());

		// Load the localized property that will be the display name for this field
		String displayNameKey = jaxbField.getDisplayName();
		convertedField.setDisplayName(messageUtil.getMessageValue(displayNameKey));

		// Must exactly match a DataType constant name, case included; an unknown value throws
		// IllegalArgumentException and a null one throws NullPointerException, aborting the whole
		// list.
		convertedField.setDataType(Enum.valueOf(DataType.class, jaxbField.getDataType()));

		// Anything other than "true" in any case, including null, becomes false.
		convertedField.setRequired(Boolean.parseBoolean(jaxbField.getRequired()));

		// A field without options keeps whatever options a new Field holds.
		if (jaxbField.getOptions() != null) {
			List<Option> options = new ArrayList<Option>();
			for (JaxbOption jaxbOption : jaxbField.getOptions().getOption()) {
				options.add(new Option(jaxbOption.getName(), jaxbOption.getValue()));
			}

			convertedField.setOptions(options);
		}

		return convertedField;
	}
}
