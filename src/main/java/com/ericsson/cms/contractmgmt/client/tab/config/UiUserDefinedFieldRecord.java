/*
 * Wraps a UiUserDefinedField as a table row whose key is the field's own key, so the table and its
 * detail view work on the same field object.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table row of a user-defined field.
 */
public class UiUserDefinedFieldRecord implements Record<Long> {

    private UiUserDefinedField userDefinedField;

    public UiUserDefinedFieldRecord() {
    }

    public UiUserDefinedFieldRecord(UiUserDefinedField userDefinedField) {
        this.userDefinedField = userDefinedField;
    }

    /**
     * Needs a wrapped field; the empty constructor leaves none.
     */
    @Override
    public Long getKey() {
        return userDefinedField.getKey();
    }

    public UiUserDefinedField getUserDefinedField() {
        return userDefinedField;
    }
}
