package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * Key Serializer that converts a {@link UiTitleListKey} to a String and back.
 *
 */
public class UiTitleListKeySerializer implements KeySerializer<UiTitleListKey>{

	@Override
	public UiTitleListKey fromString(String keyString)
	{
		// Non-numeric input, including null, throws NumberFormatException.
		return new UiTitleListKey(Long.parseLong(keyString));
	}
	
	@Override
	public String toString(UiTitleListKey key)
	{
		// The round trip needs this to produce the plain numeric id that fromString parses.
		return key.toString();
	}


}
