package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.metadatamanager.model.Asset;

/** Implementation of IAssetModelConverter interface
 *  that converts between UI and model representations of Assets.
 */
public class AssetModelConverter implements IAssetModelConverter
{	
	public AssetModelConverter() {}
	
	/** Convert UIAsset to Asset. */
	public Asset convert(UIAsset uiAsset) {
		// A new builder per call, because the builders keep per-call state in fields.
		AssetBuilder builder = new AssetBuilder();
		return builder.build(uiAsset);
	}

	/** Convert Asset to UIAsset. */
	public UIAsset convert(Asset asset) {
		UIAssetBuilder builder = new UIAssetBuilder();
		return builder.build(asset);
	}
}
