package com.sysavio.cms.portal.content.client.title.view.compare.table.field;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UIFieldDifference;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareDataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.SortFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Data provider for compare field table.
 */
class FieldCompareDataProvider 
extends TitleCompareDataProvider<UIFieldDifference, FieldCompareRecord> 
implements DataProvider<UIFieldDifference, FieldCompareRecord> {

	/** Columns. */
	private List<Column<?, FieldCompareRecord>> columns;
	
	/** Sort feature. */
	private SortFeature<UIFieldDifference, FieldCompareRecord> sortFeature;
	

	/**
	 * Constructor.
	 * 
	 * @param table	The comparison table.
	 */
	public FieldCompareDataProvider(FieldCompareTable table) {
		// Java runs super(table) first. initialize() calls getTable() and getInput(), so it has to
		// stay after that call.
		super(table);
		initialize();
	}
	
	
	/**
	 * Get the sort feature for the table model.
	 * 
	 * @return The sort feature instance.
	 */
	public SortFeature<UIFieldDifference, FieldCompareRecord> getSortFeature() {
		return sortFeature;
	}
	
	/**
	 * Get the comparison table associated with this data provider.
	 * 
	 * @return The comparison table.
	 */
	@Override
	protected FieldCompareTable getTable() {
		// The constructor accepts only a FieldCompareTable, so this cast matches the table that
		// was handed to super.
		return (FieldCompareTable)super.getTable();
	}


	/**
	 * Initialize the data provider. 
	 */
	private void initialize() {
		columns = new ArrayList<Column<?,FieldCompareRecord>>();
		FieldCompareTableColumn sortColumn = null;
		SortOrder order = SortOrder.ASCENDING;
		
		// Create the table columns
		String displayName = getTable().getMessages().fieldTableFieldNameColumnName();
		// The field name column is kept as sortColumn because it becomes the default sort column,
		// in ascending order.
		sortColumn = new FieldCompareTableColumn(FieldCompareTableColumn.FIELD_NAME_COLUMN_NAME,  displayName);
		columns.add(sortColumn);
		
		// The value column headers include each title's display name, taken from the table input.
		String titleName = getInput().displayName1;
		displayName = getTable().getMessages().fieldTableField1ValueColumnName(titleName);
		columns.add( new FieldCompareTableColumn(FieldCompareTableColumn.FIELD1_VALUE_COLUMN_NAME, displayName) );

		titleName = getInput().displayName2;
		displayName = getTable().getMessages().fieldTableField2ValueColumnName(titleName);
		columns.add( new FieldCompareTableColumn(FieldCompareTableColumn.FIELD2_VALUE_COLUMN_NAME, displayName) );
	
		// Create the sort feature
		sortFeature = new SortFeatureImpl<UIFieldDifference, FieldCompareRecord>(sortColumn, order);
		
		// Add all the columns as sortable
		sortFeature.getSortableColumns().addAll(columns);
	}
	

	/** 
	 * Get the table columns.
	 * 
	 * @return The columns.
	 */
	public List<Column<?, FieldCompareRecord>> getColumns() {
		return columns;
	}

	/**
	 * Get the compare record for the specified key.
	 * 
	 * @param key		The key (use to identify the record).
	 * @param callback	Asynchronous callback.
	 */
	public void getRecord(UIFieldDifference key, AsyncCallback<FieldCompareRecord> callback) {
		// The record is built synchronously and passed straight to onSuccess. onFailure is never
		// called from here.
		callback.onSuccess( getRecord(key) );
	}
	
	
	/**
	 * Get the table record for the specified key.
	 * 
	 * @param key The wrapped object to be displayed by the table record.
	 * @return The record.
	 */
	private FieldCompareRecord getRecord(UIFieldDifference key) {
		// A new record is built on every call. Records are not cached or shared.
		return new FieldCompareRecord(getInput(), key, getTable().getMessages());
	}


	/**
	 * Build the array of table records.
	 * 
	 * @return The table records.
	 */
	protected List<FieldCompareRecord> buildRecords() {
		List<FieldCompareRecord> records = new ArrayList<FieldCompareRecord>();
		
		// Build records from the field differences
		UIAssetDifference assetDifference = getTable().getAssetDifference();
		// This produces one record per field difference, in the order the asset difference returns
		// them. An empty difference list gives an empty table.
		for (UIFieldDifference difference : assetDifference.getFieldDifferences()) {
			records.add( getRecord(difference) );
		}
		
		return records;
	}

	/**
	 * Return a comparator for the records.
	 * 
	 * @return The record comparator.
	 */
	protected FieldCompareRecordComparator getComparator() {
		// A new comparator is built on each call, so it always uses the current sort column and
		// sort order.
		return new FieldCompareRecordComparator(getSortColumn(), getSortOrder());
	}
}
