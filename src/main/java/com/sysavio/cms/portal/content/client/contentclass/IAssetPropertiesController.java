package com.sysavio.cms.portal.content.client.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;

/**
 * Told by AssetPropertiesView when the user disables or enables the asset it shows.
 */
public interface IAssetPropertiesController {

	void onDisableAsset(UIContentClassAsset asset);

	void onEnableAsset(UIContentClassAsset asset);
}
