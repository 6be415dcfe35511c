/*
 * The constructor turns each UiColumn of the given table into an AssetFieldColumn. getChildColumns
 * always returns that same list. getChildRecords asks the search service for a title's assets over
 * the same columns and wraps each asset in an AssetRecord. Each cell then finds its value by
 * matching its column name against the asset's field names.
 */
package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.AssetRecord;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.ExpandingDataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset rows under a title of the search results: the columns of the title asset list table,
 * filled per asset from the title search service.
 */
public class TitleListExpandingProvider implements ExpandingDataProvider<TitleRecord, Long, AssetRecord> {

    /**
     * Each provider creates its own search service proxy.
     */
    private final TitleSearchServiceAsync searchService = (TitleSearchServiceAsync) GWT.create(TitleSearchService.class);
    /**
     * Kept so that every asset request names the same columns that the child rows display.
     */
    private final List<UiColumn> uiColumns;
    /**
     * Built once in the constructor, in the order of the table's columns.
     */
    private final List<Column<?, AssetRecord>> columns = new ArrayList<Column<?, AssetRecord>>();
    private Table<Long, TitleRecord> table;

    public TitleListExpandingProvider(UiTable table) {
        this.uiColumns = table.getColumns();
        for (UiColumn uiColumn : uiColumns) {
            columns.add(new AssetFieldColumn(uiColumn));
        }
    }

    /**
     * @param table the table of titles whose rows this provider expands
     */
    public void setTable(Table<Long, TitleRecord> table) {
        this.table = table;
    }

    @Override
    public boolean isExpandable(TitleRecord record) {
        // Every title counts as expandable, including one whose asset list turns out empty.
        return true;
    }

    @Override
    public List<Column<?, AssetRecord>> getChildColumns() {
        return columns;
    }

    @Override
    public void getChildRecords(TitleRecord record, final AsyncCallback<List<AssetRecord>> callback) {
        // The title record's key identifies the title whose assets are fetched.
        searchService.getAssetInfo(record.getKey(), uiColumns, new NeptuneAsyncCallback<List<UiAsset>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A failure is passed to the caller unchanged.
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UiAsset> assets) {
                // One AssetRecord is made per asset, in the order the service returned them.
                List<AssetRecord> records = new ArrayList<AssetRecord>();
                for (UiAsset asset : assets) {
                    records.add(new AssetRecord(asset));
                }
                callback.onSuccess(records);
            }
        });
    }

    /**
     * A cell of an asset row: the value of the asset's field that the column names (empty when
     * the asset has no such field).
     */
    private static class AssetFieldColumn extends ColumnBase<String, AssetRecord> {

        AssetFieldColumn(UiColumn column) {
            // The name is what getView matches against field names. The display name is the column
            // header.
            super(column.getName(), column.getDisplayName());
        }

        @Override
        public View<String> getView(AssetRecord record) {
            // Stays empty when the asset has no fields or none of them matches this column.
            String value = "";
            List<UiField> fields = record.getAsset().getFields();
            if (fields != null) {
                for (UiField field : fields) {
                    // The match is case-sensitive and the first match wins. With fields ("format",
                    // "HD") and ("format", "SD"), the cell shows "HD".
                    if (getName().equals(field.getName())) {
                        // A matching field with a null value still ends the search and shows an
                        // empty cell.
                        value = field.getValue() == null ? "" : field.getValue();
                        break;
                    }
                }
            }
            return new LabelView<String>(value);
        }
    }
}
