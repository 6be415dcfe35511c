package com.sysavio.cms.portal.content.client.title.model.compare;

/**
 * Type of difference of an asset.
 *
 */
public enum UIAssetDifferenceType {

    /**
     * This asset is not defined in title 1.
     */
    ASSET1_NOT_DEFINED,

    /**
     * This asset is not defined in title 2.
     */
    ASSET2_NOT_DEFINED,

    /**
     * The asset is defined in both titles, but some of the metadata fields are different.
     */
    METADATA_DIFFERENT,

    /**
     * There is no difference between the asset in both titles.
     */
    NO_DIFFERENCE
}
