package com.sysavio.cms.portal.content.client.title.view.compare.table;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides generic base functionality for a compare report data provider.
 * 
 * @param <K> the key type identifying each table record
 * @param <R> the table record type
 */
public abstract class TitleCompareDataProvider<K, R extends TitleCompareRecord<K>>
        implements DataProvider<K, R>
{
    private final TitleCompareTable<K, R> table;

    /**
     * Constructs the provider.
     * 
     * @param parentTable the parent table for which this provider is providing data
     */
    public TitleCompareDataProvider(TitleCompareTable<K, R> parentTable)
    {
        this.table = parentTable;
    }

    /**
     * @return the table for which this provider is providing data
     */
    protected TitleCompareTable<K, R> getTable()
    {
        return table;
    }

    /**
     * @return the compare input
     */
    protected TitleCompareViewInput getInput()
    {
        return table.getInput();
    }

    /**
     * Provides the sort feature used by the {@link TitleCompareTable}.
     * 
     * @return the sort feature
     */
    public abstract SortFeature<K, R> getSortFeature();

    /**
     * Passes the sorted records to the callback and notifies the table that its records were
     * updated.
     */
    public void getRecords(AsyncCallback<List<R>> callback)
    {
        // Records are built and sorted synchronously on every call; nothing is cached between
        // calls.
        List<R> records = getRecords();
        callback.onSuccess(records);
        // The table is notified only after the callback has received the records.
        table.handleRecordsUpdated();
    }

    @Override
    public void initialize(AsyncCallback<Void> callback)
    {
        // No remote loading is needed, so initialization reports success immediately with no
        // result.
        callback.onSuccess(null);
    }

    @Override
    public boolean isCheckboxEnabled()
    {
        // Checkbox column is not used
        return false;
    }

    @Override
    public boolean isRecordCountEnabled()
    {
        // The table shows no record count.
        return false;
    }

    /**
     * Build the list of records used by the table.
     * 
     * @return the sorted list of records
     */
    protected List<R> getRecords()
    {
        // buildRecords() must return a modifiable list, because Collections.sort reorders it in
        // place and throws on an unmodifiable list.
        List<R> records = buildRecords();
        sortRecords(records);
        return records;
    }

    /**
     * Builds all the records contained within the table.
     * 
     * @return the list of records
     */
    protected abstract List<R> buildRecords();

    /**
     * Gets the {@link Comparator} for records in the table, used for sorting the records.
     * 
     * @return the record comparator
     */
    protected abstract Comparator<R> getComparator();

    /**
     * Sorts the records in place using the comparator from {@link #getComparator()}.
     * 
     * @param records the records to sort
     */
    protected void sortRecords(List<R> records)
    {
        Collections.sort(records, getComparator());
    }

    /**
     * Gets the column to be used for comparing records.
     * 
     * @return the column
     */
    protected Column<?, R> getSortColumn()
    {
        // Falls back to the default column when no column has been chosen for sorting.
        Column<?, R> sortColumn = getSortFeature().getSortColumn();
        if (sortColumn == null)
        {
            sortColumn = getSortFeature().getDefaultSortColumn();
        }
        return sortColumn;
    }

    /**
     * Gets the sort order to be used for comparison of records.
     * 
     * @return the sort order enumeration
     */
    protected SortOrder getSortOrder()
    {
        // Falls back to the default order when none is set.
        SortOrder order = getSortFeature().getSortOrder();
        if (order == null)
        {
            order = getSortFeature().getDefaultSortOrder();
        }
        return order;
    }
}
