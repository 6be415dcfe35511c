package com.ericsson.cms.contractmgmt.client.tab;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;

/**
 * Writes a Long table key as its decimal text and reads it back.
 */
public class UiLongKeySerializer implements KeySerializer<Long> {

    @Override
    public String toString(Long key) {
        return key == null ? null : key.toString();
    }

    @Override
    public Long fromString(String keyString) {
        // Non-numeric input throws NumberFormatException.
        return keyString == null ? null : Long.valueOf(keyString);
    }
}
