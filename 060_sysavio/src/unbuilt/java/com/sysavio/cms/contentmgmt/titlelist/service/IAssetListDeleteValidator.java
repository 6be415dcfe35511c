/*
 * Contract for checking an asset list before deletion; a refusal is signalled by throwing
 * AssetListDeleteException.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

public interface IAssetListDeleteValidator {

	void validateAssetListDelete(AssetList assetList) throws AssetListDeleteException;
	
}
