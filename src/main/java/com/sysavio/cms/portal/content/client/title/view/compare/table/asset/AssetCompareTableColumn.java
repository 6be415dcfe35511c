package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareTableColumn;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * A column of the asset comparison table: the asset type, a metadata field of the asset or of the
 * file, the ids of the two files, or the kind of difference (which opens the field differences of
 * the asset when clicked).
 */
class AssetCompareTableColumn extends TitleCompareTableColumn<AssetCompareRecord> {

	static final String ASSET_TYPE_COLUMN_NAME = "AssetType";
	static final String FILE1_ID_COLUMN_NAME = "File1ID";
	static final String FILE2_ID_COLUMN_NAME = "File2ID";
	static final String DIFFERENCE_TYPE_COLUMN_NAME = "DifferenceType";

	private final AssetCompareTable table;
	private final boolean metadata;
	private final boolean fileMetadata;

	public AssetCompareTableColumn(AssetCompareTable table, String name, String displayName) {
		super(name, displayName);
		this.table = table;
		this.metadata = false;
		this.fileMetadata = false;
	}

	/**
	 * A column of a metadata field, of the file when fileMetadata is true, else of the asset
	 */
	public AssetCompareTableColumn(AssetCompareTable table, String name, String displayName, boolean fileMetadata) {
		super(name, displayName);
		this.table = table;
		this.metadata = true;
		this.fileMetadata = fileMetadata;
	}

	public boolean isFileMetadata() {
		return fileMetadata;
	}

	/**
	 * The text of the cell of the given row
	 */
	String getText(AssetCompareRecord record) {
		String name = getName();
		if (metadata) {
			return record.getMetadataValue(name);
		} else if (ASSET_TYPE_COLUMN_NAME.equals(name)) {
			return record.getAssetType();
		} else if (FILE1_ID_COLUMN_NAME.equals(name)) {
			return record.getFile1Id();
		} else if (FILE2_ID_COLUMN_NAME.equals(name)) {
			return record.getFile2Id();
		} else if (DIFFERENCE_TYPE_COLUMN_NAME.equals(name)) {
			return record.getDifferenceType();
		}
		return null;
	}

	@Override
	protected Widget getWidget(final AssetCompareRecord record) {
		LabelWidget label = new LabelWidget(getText(record));
		if (DIFFERENCE_TYPE_COLUMN_NAME.equals(getName())) {
			label.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					table.fireEvent(new AssetCompareRecordClickEvent(record));
				}
			});
		}
		return label;
	}
}
