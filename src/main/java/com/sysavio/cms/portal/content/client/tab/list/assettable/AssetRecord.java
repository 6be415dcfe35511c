/*
 * Table record that wraps one UiAsset and uses the asset's id as its row key, so the table can
 * identify rows and hand the asset back.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class AssetRecord implements Record<Long> {

    private UiAsset asset;

    public AssetRecord(UiAsset asset) {
        this.asset = asset;
    }

    @Override
    public Long getKey() {
        // The key is whatever asset.getId() returns, which needs a non-null asset.
        return asset.getId();
    }

    /**
     * @return the asset
     */
    public UiAsset getAsset() {
        return asset;
    }

}
