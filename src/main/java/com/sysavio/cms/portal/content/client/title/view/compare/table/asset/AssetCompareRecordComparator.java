/*
 * Sorts asset comparison rows. When the sort column is an asset column, its cell text decides, and
 * both records go to the superclass compareValues along with the texts. Any other column falls
 * back to keyCompare alone.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareRecordComparator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

/**
 * Orders the rows of the asset comparison table by the text of the sort column; ties are broken by
 * asset type, then by the asset ids.
 */
class AssetCompareRecordComparator extends TitleCompareRecordComparator<AssetCompareRecord> {

	public AssetCompareRecordComparator(Column<?, AssetCompareRecord> column, SortOrder sortOrder) {
		super(column, sortOrder);
	}

	@Override
	public int compare(AssetCompareRecord record1, AssetCompareRecord record2) {
		// Only asset columns have getText, so any other column type sorts by key alone. That
		// includes a null column, since instanceof is false for null.
		if (getColumn() instanceof AssetCompareTableColumn) {
			AssetCompareTableColumn column = (AssetCompareTableColumn) getColumn();
			return compareValues(column.getText(record1), column.getText(record2), record1, record2);
		}
		return keyCompare(record1, record2);
	}

	@Override
	protected int keyCompare(AssetCompareRecord record1, AssetCompareRecord record2) {
		// Ids arrive as strings, with an empty string for a missing id. File 2 ids are compared
		// only when both asset type and file 1 id tie.
		int compare = compareValues(record1.getAssetType(), record2.getAssetType());
		if (compare == 0) {
			compare = compareValues(record1.getFile1Id(), record2.getFile1Id());
		}
		if (compare == 0) {
			compare = compareValues(record1.getFile2Id(), record2.getFile2Id());
		}
		return compare;
	}
}
