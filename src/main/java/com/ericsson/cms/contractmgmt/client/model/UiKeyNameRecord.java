/*
 * Wraps a UiKeyName so a table can show it, using the wrapped key as the row key.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table row of a key and name.
 */
public class UiKeyNameRecord implements Record<Long> {

    private UiKeyName keyName;

    public UiKeyNameRecord() {
    }

    public UiKeyNameRecord(UiKeyName keyName) {
        this.keyName = keyName;
    }

    /**
     * Needs a wrapped UiKeyName; a record made with the empty constructor has none.
     */
    @Override
    public Long getKey() {
        return keyName.getKey();
    }

    public UiKeyName getKeyName() {
        return keyName;
    }
}
