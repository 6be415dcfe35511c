/*
 * Converts Long table keys to strings and back for the widget toolkit's table.
 */
package com.ericsson.cms.me.client.util;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * An implementation class for {@link KeySerializer} interface
 */
public class UiLongKeySerializer implements KeySerializer<Long> {

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer#fromString(java.lang.String)
	 */
	@Override
	public Long fromString(String keyString) {
		Long value = null;
	    // Null or blank input gives a null key, and surrounding spaces are trimmed, so " 42 "
	    // parses to 42; non-numeric text makes Long.parseLong throw NumberFormatException.
	    if (keyString != null && !keyString.trim().isEmpty()) {
	       value = Long.parseLong(keyString.trim());
	    }
	    return value;
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer#toString(java.lang.Object)
	 */
	@Override
	public String toString(Long key) {
		// A null key becomes the empty string, which fromString maps back to null, so null
		// round-trips.
		String value = "";
		if (key != null) {
			value = key.toString();
		}
		return value;
	}

}
