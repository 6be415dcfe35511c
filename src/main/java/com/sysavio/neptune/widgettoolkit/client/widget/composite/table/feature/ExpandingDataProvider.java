package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * The source of the child rows that a row of a table shows when it is expanded.
 *
 * @param <R> the type of the table's records
 * @param <CK> the type of the keys of the child records
 * @param <CR> the type of the child records
 */
public interface ExpandingDataProvider<R, CK, CR extends Record<CK>> {

    boolean isExpandable(R record);

    List<Column<?, CR>> getChildColumns();

    void getChildRecords(R record, AsyncCallback<List<CR>> callback);
}
