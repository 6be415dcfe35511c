package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import java.util.List;

/**
 * The child assets of a group asset.
 */
public interface IUIAssetMap {

	List<UIAsset> getAll();

	List<UIItemAsset> getItems(String assetType);

	List<UIGroupAsset> getGroups(String assetType);

	void addAsset(UIAsset asset);

	boolean removeAsset(UIAsset asset);
}
