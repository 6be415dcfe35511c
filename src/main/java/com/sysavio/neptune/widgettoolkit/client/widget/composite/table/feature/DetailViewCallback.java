package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * How a detail view tells the table that the user saves or leaves it.
 */
public interface DetailViewCallback<K, R extends Record<K>> {

    void save(DetailView<K, R> view);

    void cancel(DetailView<K, R> view);
}
