/*
 * Checks a container's property rows, given as parallel name and value arrays, and returns one
 * message per problem. Each row is checked for length limits, a value without a name, and names
 * repeated case-insensitively.
 */
package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionMessage;

public class PropertyValidator {
	
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");
	
	/**
	 * The values array must be at least as long as the names array; a null names array yields an
	 * empty list.
	 */
	public static List<ActionMessage> validateProperties(
			String[] propertyNames, String[] propertyValues) {
		List <ActionMessage> msgs = new ArrayList<ActionMessage>();
		List <String> duplicateProperties = new ArrayList<String>();
		if (propertyNames != null) {
			for (int i = 0; i < propertyNames.length; i++) {
				if (propertyNames[i] != null && propertyNames[i].length() > 100) {
					msgs.add(new ActionMessage(messageUtil.getMessageValue("partner.property.name.exceed", 
							new Object[]{propertyNames[i]}), false));
				}
				if (propertyValues[i] != null && propertyValues[i].length() > 250) {
					msgs.add(new ActionMessage(messageUtil.getMessageValue("partner.property.value.exceed", 
							new Object[]{propertyValues[i]}), false));
				}
				if (propertyValues[i] != null && !propertyValues[i].isEmpty() && (propertyNames[i] == null || propertyNames[i].isEmpty())) {
					msgs.add(new ActionMessage(messageUtil.getMessageValue("partner.property.name.should.specified", 
							new Object[]{propertyValues[i]}), false));
				}
				// Each repeated name is reported once: for ["Color","color","COLOR"], index 0 is
				// reported and recorded, and indexes 1 and 2 are skipped because "Color" is
				// already recorded.
				if (propertyNames[i] != null && !propertyNames[i].isEmpty()
						&& !isPropertyUnique(propertyNames[i], i, propertyNames)
						&& isPropertyUnique(propertyNames[i], -1, duplicateProperties.toArray(new String[0]))) {
					duplicateProperties.add(propertyNames[i]);
					msgs.add(new ActionMessage(messageUtil.getMessageValue("partner.property.name.should.unique", 
							new Object[]{propertyNames[i]}), false));
				}
			}
		}
		return msgs;
		
		
	}

	/**
	 * Make sure the property unique within current container
	 */
	private static boolean isPropertyUnique(String propertyName, int index, String[] propertyNames) {
		// An index of -1 compares against every entry.
		for (int i = 0; i < propertyNames.length; i++) {
			if (propertyNames[i].equalsIgnoreCase(propertyName) && i != index) {
				return false;
			}
		}
		return true;
	}
}
