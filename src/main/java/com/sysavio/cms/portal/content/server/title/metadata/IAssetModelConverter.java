package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;

import java.util.Map;

/** Interface for converter between UI and model representations of Assets. */
public interface IAssetModelConverter
{
	/** Convert UIAsset to Asset. */
	public Asset convert(UIAsset uiAsset);
	/** Convert Asset to UIAsset, with the thumbnails of the title's assets by asset id. */
	public UIAsset convert(Asset asset, Map<Long, TitleAssetResource> thumbnailMap);
}
