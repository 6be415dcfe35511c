/*
 * Supplies the table's detail behaviour for configurable lists: opening a row builds a
 * ConfigurableFieldValuesView, while create and delete are refused and their buttons hidden. Row
 * keys are written and read as decimal text by UiLongKeySerializer.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

/**
 * Opens the values of a configurable list for editing. The lists themselves are fixed: none is
 * created or deleted here, and the view saves its values itself.
 */
public class ConfigurableFieldDetailFeature extends AbstractDetailFeature<Long, UiKeyNameRecord> {

    private final ConfigurableFieldListPanel parentPanel;

    public ConfigurableFieldDetailFeature(ConfigurableFieldListPanel parentPanel) {
        // The serializer turns the Long key into decimal text and back, e.g. 3 into "3".
        super(new UiLongKeySerializer());
        this.parentPanel = parentPanel;
    }

    @Override
    public DetailView<Long, UiKeyNameRecord> getView(UiKeyNameRecord record,
            DetailViewCallback<Long, UiKeyNameRecord> callback) {
        return new ConfigurableFieldValuesView(parentPanel, record, callback);
    }

    @Override
    public void getNew(AsyncCallback<UiKeyNameRecord> callback) {
        // Reports failure with UnsupportedOperationException; no new record is ever produced.
        callback.onFailure(new UnsupportedOperationException("The configurable lists are fixed."));
    }

    @Override
    public void save(UiKeyNameRecord record, AsyncCallback<Void> callback) {
        // The values were saved by the view before it asked to close.
        callback.onSuccess(null);
    }

    @Override
    public void delete(List<UiKeyNameRecord> records, AsyncCallback<Void> callback) {
        // Refuses every delete, whatever the records, with the same exception.
        callback.onFailure(new UnsupportedOperationException("The configurable lists are fixed."));
    }

    /**
     * Every column gets a detail link; with the single-column provider, that is the name column.
     */
    @Override
    public boolean hasDetailLink(Column<?, UiKeyNameRecord> column) {
        return true;
    }

    /**
     * The create and delete buttons are hidden, matching getNew and delete, which always fail.
     */
    @Override
    public boolean showCreateButton() {
        return false;
    }

    @Override
    public boolean showDeleteButton() {
        return false;
    }
}
