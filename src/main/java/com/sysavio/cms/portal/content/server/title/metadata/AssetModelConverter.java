package com.sysavio.cms.portal.content.server.title.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;

import java.util.Map;

/**
 * 
 * AssetModelConverter is a class that converts between the UI asset model and the domain asset model.
 *
 */
public class AssetModelConverter implements IAssetModelConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public Asset convert(UIAsset uiAsset) {
        // A new builder per call, because AssetBuilder keeps per-build state in a field.
        AssetBuilder builder = new AssetBuilder();
        return builder.build(uiAsset);
    }

    /**
     * {@inheritDoc}
     */
    public UIAsset convert(Asset asset, Map<Long, TitleAssetResource> thumbnailMap) {
        // A new builder per call, because UIAssetBuilder holds the thumbnail map in a field while
        // it builds.
        UIAssetBuilder builder = new UIAssetBuilder();
        return builder.build(asset, thumbnailMap);
    }
    
}
