package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifferenceType;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareDataProvider;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Data provider class for the asset comparison table. It provides the dynamic list of
 * columns used to describe the full set of asset comparisons, including the asset
 * metadata, file metadata, and difference data, which may not be known at compile time.
 */
class AssetCompareDataProvider extends TitleCompareDataProvider<UIAssetDifference, AssetCompareRecord> implements DataProvider<UIAssetDifference, AssetCompareRecord> {

    /** The set of columns to include in the table */
    private List<Column<?, AssetCompareRecord>> columns;

    /** The sort feature */
    private SortFeature<UIAssetDifference, AssetCompareRecord> sortFeature;

    /**
     * Constructor. Builds the columns for the given table.
     *
     * @param table the table.
     */
    public AssetCompareDataProvider(AssetCompareTable table) {
        super(table);
        // Columns are built once, here, so the file columns match the table's file mode at
        // construction; a later change to that mode does not add or remove them.
        initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AssetCompareTable getTable() {
        return (AssetCompareTable) super.getTable();
    }

    /**
     * @return true to include files as records, false otherwise
     */
    public boolean isShowingFiles() {
        return getTable().isShowingFiles();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SortFeature<UIAssetDifference, AssetCompareRecord> getSortFeature() {
        return sortFeature;
    }

    /**
     * Create the default list of columns to show as well as determining
     * what the default sort column is and the default sort order.
     */
    private void initialize() {
        columns = new ArrayList<Column<?, AssetCompareRecord>>();

        // The asset type column is the default sort column, in ascending order.
        AssetCompareTableColumn sortColumn = null;
        SortOrder order = SortOrder.ASCENDING;

        String name;
        String displayName = getTable().getMessages().assetTableAssetTypeColumnName();
        sortColumn = new AssetCompareTableColumn(getTable(), "AssetType", displayName);
        columns.add(sortColumn);

        for (UiColumn column : getTable().getInput().getAssetMetadataTable().getColumns()) {
            name = column.getName();
            displayName = column.getDisplayName();
            columns.add(new AssetCompareTableColumn(getTable(), name, displayName, false));
        }

        // Column order is asset type, asset metadata, then (file mode only) the two file IDs and
        // file metadata, and difference type always last.
        if (isShowingFiles()) {
            displayName = getTable().getMessages().assetTableFile1IDColumnName();
            columns.add(new AssetCompareTableColumn(getTable(), "File1ID", displayName));

            displayName = getTable().getMessages().assetTableFile2IDColumnName();
            columns.add(new AssetCompareTableColumn(getTable(), "File2ID", displayName));

            for (UiColumn column : getTable().getInput().getFileMetadataTable().getColumns()) {
                name = column.getName();
                displayName = column.getDisplayName();
                columns.add(new AssetCompareTableColumn(getTable(), name, displayName, true));
            }
        }

        displayName = getTable().getMessages().assetTableDifferenceTypeColumnName();
        AssetCompareTableColumn differenceTypeColumn = new AssetCompareTableColumn(getTable(), "DifferenceType", displayName);
        differenceTypeColumn.setStyleName("table-data-link");
        columns.add(differenceTypeColumn);

        sortFeature = new SortFeatureImpl(sortColumn, order);
        // Every column, including those taken from the metadata tables, is sortable.
        sortFeature.getSortableColumns().addAll(columns);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Column<?, AssetCompareRecord>> getColumns() {
        return columns;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getRecord(UIAssetDifference key, AsyncCallback<AssetCompareRecord> callback) {
        // The record is built synchronously, so the callback runs before this method returns.
        callback.onSuccess(getRecord(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<AssetCompareRecord> getRecords() {
        return super.getRecords();
    }

    AssetCompareRecord getRecord(UIAssetDifference key) {
        // A new record is built on every call; nothing is cached.
        return new AssetCompareRecord(getInput(), key, getTable().getMessages());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<AssetCompareRecord> buildRecords() {
        List<AssetCompareRecord> records = new ArrayList<AssetCompareRecord>();
        // A report with no differences gives an empty list without walking the difference tree.
        if (!getInput().getReport().isDifferent())
            return records;

        getRecords(getInput().getReport().getAssetDifference(), records);

        return records;
    }

    /**
     * Recursively create a record for each difference in the asset tree so long as the displayed records match the file 
     * flag and for each difference child.
     * 
     * @param difference the difference node to create a record for
     * @param records the list of difference records to modify
     */
    private void getRecords(UIAssetDifference difference, List<AssetCompareRecord> records) {
        UIAssetDifferenceType differenceType = difference.getDifferenceType();
        // Because the check uses NO_DIFFERENCE.equals, a node with a null difference type still
        // gets a record.
        if (isShowingFiles() == difference.isFileAsset()
                && !UIAssetDifferenceType.NO_DIFFERENCE.equals(differenceType)) {
            // Create a record IFF either the difference is an asset and not a file or
            // the difference is a file and we are in file mode.
            records.add(getRecord(difference));
        }

        // Children are always visited, so a node that is skipped can still have descendants that
        // get records.
        for (UIAssetDifference childDifference : difference.getChildDifferences()) {
            getRecords(childDifference, records);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AssetCompareRecordComparator getComparator() {
        return new AssetCompareRecordComparator(getSortColumn(), getSortOrder());
    }

    /**
     * @return the sort column to use
     */
    @Override
    protected AssetCompareTableColumn getSortColumn() {
        return (AssetCompareTableColumn) super.getSortColumn();
    }
}
