/*
 * Hook that turns an asset list into a string in the requested output type, throwing
 * AssetListExporterException on failure.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

/**
 * Interface to export asset list
 *
 */
@FunctionalInterface
public interface IAssetListExporter {

	public String export(AssetList assetList, String output_type) throws AssetListExporterException;
	
}
