package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.metadatamanager.model.Asset;

/** Interface for converter between UI and model representations of Assets. */
public interface IAssetModelConverter
{
	/** Convert UIAsset to Asset. */
	public Asset convert(UIAsset uiAsset);
	/** Convert Asset to UIAsset. */
	public UIAsset convert(Asset asset);
}
