package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The properties of one asset of a title: its id and its asset type.
 */
public class TitleAssetProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long titleId;
    private final Long assetId;
    private final String assetType;

    public TitleAssetProperty(Long titleId, Long assetId, String assetType) {
        this.titleId = titleId;
        this.assetId = assetId;
        this.assetType = assetType;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Long getAssetId() {
        return assetId;
    }

    public String getAssetType() {
        return assetType;
    }
}
