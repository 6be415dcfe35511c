package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The source of the columns and records of a table.
 */
public interface DataProvider<K, R extends Record<K>> {

    /**
     * Prepares the provider (columns, lookups); called once before the table shows records.
     */
    void initialize(AsyncCallback<Void> callback);

    List<Column<?, R>> getColumns();

    /**
     * Fetches the records of the table's current page, sort and filter.
     */
    void getRecords(AsyncCallback<List<R>> callback);

    void getRecord(K key, AsyncCallback<R> callback);

    /**
     * @return whether each row has a check box to select it
     */
    boolean isCheckboxEnabled();

    /**
     * @return whether the table shows the number of records
     */
    boolean isRecordCountEnabled();
}
