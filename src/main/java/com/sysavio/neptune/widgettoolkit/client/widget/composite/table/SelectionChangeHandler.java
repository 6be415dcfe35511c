/*
 * Receives the selection change events of a table.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public interface SelectionChangeHandler<K, R extends Record<K>> {

    void onSelectionChange(SelectionChangeEvent<K, R> event);
}
