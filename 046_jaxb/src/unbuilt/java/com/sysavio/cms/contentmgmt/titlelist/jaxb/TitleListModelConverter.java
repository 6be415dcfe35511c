package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import com.sysavio.cms.contentmgmt.titlelist.model.DataType;
import com.sysavio.cms.contentmgmt.titlelist.model.Field;
import com.sysavio.cms.contentmgmt.titlelist.model.Option;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class to convert from jaxb model object to title list editor model
 * object
 */
public class TitleListModelConverter
{
	private static final LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

	/**
	 * Converts the supplied list of jaxb field object to list of title list
	 * model field object
	 * 
	 * @param listField
	 *            The List jaxb field
	 * @return the title list model fields
	 */
	public static List<Field> convertFieldList(List<JaxbField> listField)
	{
		List<Field> convertedList = new ArrayList<Field>();

		for (JaxbField jaxbField : listField)
		{
			Field convertedField = convertField(jaxbField);
			convertedList.add(convertedField);
		}

		return convertedList;

	}

	private static Field convertField(JaxbField jaxbField)
	{
		Field convertedField = new Field();
		convertedField.setName(jaxbField.getName());
		String displayNameKey = jaxbField.getDisplayName();
		// The XML holds a message key, not the display text itself.
		convertedField.setDisplayName(messageUtil.getMessageValue(displayNameKey));

		// Matching is exact and case-sensitive; an unknown or null data type throws rather than
		// falling back to a default.
		convertedField.setDataType(DataType.valueOf(DataType.class, jaxbField.getDataType()));
		// Anything other than "true" in any case, including null, makes the field optional.
		convertedField.setRequired(Boolean.parseBoolean(jaxbField.getRequired()));

		// Without an options element the field's options are left unset rather than set to an
		// empty list.
		if (jaxbField.getOptions() != null)
		{
			List<Option> options = new ArrayList<Option>();
			for (JaxbOption option : jaxbField.getOptions().getOption())
			{
				options.add(new Option(option.getName(), option.getValue()));
			}
			convertedField.setOptions(options);
		}
		return convertedField;
	}

}
