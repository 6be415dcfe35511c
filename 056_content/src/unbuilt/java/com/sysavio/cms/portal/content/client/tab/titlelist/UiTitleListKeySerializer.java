/*
 * Converts table keys for title lists to and from strings, reading the string as a long id.
 */
package com.sysavio.cms.portal.content.client.tab.titlelist;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

public class UiTitleListKeySerializer implements KeySerializer<UiTitleListKey> {
    @Override
    public UiTitleListKey fromString(String keyString) {
        // Long.parseLong throws NumberFormatException when the string is null or not a valid long.
        return new UiTitleListKey(Long.parseLong(keyString));
    }
    @Override
    public String toString(UiTitleListKey key) {
        return key.toString();
    }
}
