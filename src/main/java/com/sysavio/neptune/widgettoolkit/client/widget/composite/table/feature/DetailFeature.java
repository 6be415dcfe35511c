package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Viewing, creating, saving and deleting the records of a table: the cells of the detail link
 * columns open the record's detail view.
 */
public interface DetailFeature<K, R extends Record<K>> {

    KeySerializer<K> getKeySerializer();

    DetailView<K, R> getView(R record, DetailViewCallback<K, R> callback);

    void getNew(AsyncCallback<R> callback);

    void save(R record, AsyncCallback<Void> callback);

    void delete(List<R> records, AsyncCallback<Void> callback);

    boolean hasDetailLink(Column<?, R> column);

    boolean showCreateButton();

    boolean showDeleteButton();
}
