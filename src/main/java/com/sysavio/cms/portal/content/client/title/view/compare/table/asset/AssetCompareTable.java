/*
 * Sets up the asset comparison table on top of its superclass. The constructor fixes whether it
 * lists files or assets. Row clicks are exposed as events fired on the table itself, and rows come
 * from the data provider built here.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareDataProvider;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareTable;

/**
 * The assets (or, in file mode, the files) that differ between the two compared titles.
 */
public class AssetCompareTable extends TitleCompareTable<UIAssetDifference, AssetCompareRecord> {

	private final boolean showingFiles;

	public AssetCompareTable(TitleCompareViewMessages messages, boolean showingFiles) {
		super(messages);
		this.showingFiles = showingFiles;
		// Adds the "files" or "assets" dependent style, so stylesheets can tell the two modes
		// apart.
		addStyleDependentName(showingFiles ? "files" : "assets");
	}

	public boolean isShowingFiles() {
		return showingFiles;
	}

	public HandlerRegistration addRecordClickHandler(AssetCompareRecordClickHandler handler) {
		// Columns fire AssetCompareRecordClickEvent on this table, and the event reaches the
		// handlers added here.
		return addHandler(handler, AssetCompareRecordClickEvent.getType());
	}

	@Override
	protected TitleCompareDataProvider<UIAssetDifference, AssetCompareRecord> buildDataProvider() {
		// The provider gets this table, so it can read the mode and messages.
		return new AssetCompareDataProvider(this);
	}
}
