/*
 * Specializes the asset tree so each tree item is built by a new SeriesAssetTreeItemBuilder from
 * the asset info the base tree passes to createItem.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;

public class SeriesAssetTree extends AssetTree {

	public SeriesAssetTree(AssetInfo rootAsset) {
		super(rootAsset);
	}

	@Override
	protected TreeItem createItem(AssetInfo assetInfo) {
		TreeItem result = null;
		SeriesAssetTreeItemBuilder seriesItemBuilder = new SeriesAssetTreeItemBuilder();
		result = seriesItemBuilder.buildTreeItem(assetInfo);
		return result;
	}

}
