/*
 * Pairs a title id with an asset id, both set only by the constructor; as boxed Longs either may
 * be null.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

public class TitleAsset {
    private Long titleId;
    private Long assetId;

    public TitleAsset(Long titleId, Long assetId) {
        this.titleId = titleId;
        this.assetId = assetId;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }
}
