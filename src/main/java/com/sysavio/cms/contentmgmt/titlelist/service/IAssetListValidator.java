/*
 * Hook for a list type's rules: validateAssetList checks a whole list, validateAssetToAdd checks
 * one title and asset against the target list.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;

public interface IAssetListValidator {
 
	public void validateAssetList(AssetList assetList) throws AssetListValidationException;
	public void validateAssetToAdd(Title title, long assetId, AssetList assetList) throws AssetListValidationException;
	
}
