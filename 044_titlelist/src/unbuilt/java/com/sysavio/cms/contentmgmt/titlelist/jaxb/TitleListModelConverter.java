/*
 * Turns the unmarshalled JaxbField entries into model Field objects. Names are copied as they are,
 * the data type and the required flag are parsed from strings, and any options become Option
 * pairs.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.contentmgmt.titlelist.model.Field;
import com.sysavio.cms.contentmgmt.titlelist.model.Option;

import java.util.ArrayList;
import java.util.List;

public class TitleListModelConverter {

	/**
	 * constructor
	 */
	public TitleListModelConverter() {
		super();
	}

	/**
	 * Output order matches input order, and an empty input gives an empty list.
	 */
	public static List<Field> convertFieldList(List<JaxbField> listField) {

		List<Field> convertedList = new ArrayList<Field>();

		for (JaxbField jaxbField : listField) {
			Field convertedField = convertField(jaxbField);
			convertedList.add(convertedField);
		}

		return convertedList;
	}

	private static Field convertField(JaxbField jaxbField) {

		Field convertedField = new Field();
		convertedField.setName(jaxbField.getName());
		convertedField.setDisplayName(jaxbField.getDisplayName());
		// The name must match a DataType constant exactly, case included; any other name throws
		// IllegalArgumentException.
		convertedField.setDataType(Enum.valueOf(DataType.class, jaxbField.getDataType()));
		// Only "true", in any case, gives true; null or any other text gives false.
		convertedField.setRequired(Boolean.parseBoolean(jaxbField.getRequired()));

		// With no options element the Field's options are never set, which is not the same as an
		// empty list.
		if (jaxbField.getOptions() != null) {
			List<Option> options = new ArrayList<Option>();
			for (JaxbOption option : jaxbField.getOptions().getOption()) {
				options.add(new Option(option.getName(), option.getValue()));
			}

			convertedField.setOptions(options);
		}

		return convertedField;
	}

}
