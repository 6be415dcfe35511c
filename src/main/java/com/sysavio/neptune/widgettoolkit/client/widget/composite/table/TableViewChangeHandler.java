/*
 * Receives a table's changes between its list view and detail view.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

public interface TableViewChangeHandler<K, R extends Record<K>> {

    void onShowListView(TableViewEvent event);

    void onShowDetailView(TableDetailViewEvent<K, R> event);
}
