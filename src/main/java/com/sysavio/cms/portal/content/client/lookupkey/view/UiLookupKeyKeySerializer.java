/*
 * Turns table keys of type Long into strings and back. A null or blank string becomes a null key,
 * and a null key becomes an empty string.
 */
package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

public class UiLookupKeyKeySerializer implements KeySerializer<Long> {

	@Override
	public Long fromString(String keyString) {
		Long value = null;
		// The text is trimmed before parsing, so " 42 " becomes 42. Non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		if (keyString != null && !keyString.trim().isEmpty()) {
			value = Long.parseLong(keyString.trim());
		}
		return value;
	}

	@Override
	public String toString(Long key) {
		String value = "";
		if (key != null) {
			value = key.toString();
		}
		return value;
	}

}
