/*
 * Supplies a one-column table of key-name records and finds a single record by scanning the list
 * that getRecords returns. The class is abstract: getRecords comes from subclasses, while
 * initialize, the column, the single-record lookup and the table flags are shared here. A busy
 * notifier can be attached and read back through the accessors.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the configurable lists of one screen (one record per ConfigurableFieldTypeEnum, keyed by
 * its ordinal); subclasses say which lists.
 */
public abstract class ConfigurableFieldDataProvider implements DataProvider<Long, UiKeyNameRecord> {

    /**
     * Told when the provider starts and stops waiting for the server.
     */
    public interface IBusyNotifier {
        void startingToBeBusy();

        void doneBeingBusy();
    }

    private final I18nContractComponentConstants constants = new I18nContractComponentConstants();

    /**
     * Null until setBusyNotifier is called, so readers of getBusyNotifier should check for null.
     */
    private IBusyNotifier busyNotifier;

    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

    public IBusyNotifier getBusyNotifier() {
        return busyNotifier;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        // Needs no setup and reports success at once.
        callback.onSuccess(null);
    }

    /**
     * @return the one column: the list's name
     */
    @Override
    public List<Column<?, UiKeyNameRecord>> getColumns() {
        List<Column<?, UiKeyNameRecord>> columns = new ArrayList<Column<?, UiKeyNameRecord>>();
        columns.add(new ColumnBase<String, UiKeyNameRecord>("name", constants.configurationNameColumn()) {
            @Override
            public View<String> getView(UiKeyNameRecord record) {
                // The cell text is the wrapped UiKeyName's name.
                return new LabelStringView(record.getKeyName().getName());
            }
        });
        return columns;
    }

    @Override
    public void getRecord(final Long key, final AsyncCallback<UiKeyNameRecord> callback) {
        // For key 2 among records keyed 0, 1, 2 and 3, it returns the third. An absent or null key
        // yields success with null instead of a failure, while each record's own key must be
        // non-null.
        getRecords(new AsyncCallback<List<UiKeyNameRecord>>() {
            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(List<UiKeyNameRecord> records) {
                for (UiKeyNameRecord record : records) {
                    if (record.getKey().equals(key)) {
                        callback.onSuccess(record);
                        return;
                    }
                }
                callback.onSuccess(null);
            }
        });
    }

    /**
     * The table shows no row checkboxes and no record count.
     */
    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

    @Override
    public boolean isRecordCountEnabled() {
        return false;
    }
}
