/*
 * Hook that vetoes deletion of an asset list by throwing AssetListDeleteException; returning
 * normally allows it.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

@FunctionalInterface
public interface IAssetListDeleteValidator {

	public void validateAssetListDelete(AssetList assetList) throws AssetListDeleteException;

}
