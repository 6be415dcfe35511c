/*
 * Contract for exporting an asset list to a given path, returning a String.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;

public interface IAssetListExporter {
	
	public String export(AssetList list, String path) throws AssetListExporterException;
	

}
