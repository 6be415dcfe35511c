package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.google.gwt.event.shared.EventHandler;

/**
 * Told when the user clicks the difference of a row of the asset comparison table.
 */
public interface AssetCompareRecordClickHandler extends EventHandler {

	void onRecordClicked(AssetCompareRecordClickEvent event);
}
