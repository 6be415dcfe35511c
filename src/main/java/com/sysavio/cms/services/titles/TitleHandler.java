/*
 * Registers a file on disk against an asset of a title by filling a SaveFileRequest and passing it
 * to RegisterFileHandler, tagged with the lookup key "ORIGINAL". The request also carries the path
 * of the asset's existing original file, resolved through the title manager.
 */
package com.sysavio.cms.services.titles;

import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;

public class TitleHandler {
	
	private ITitleManager titleManager;
	
	public TitleHandler(ITitleManager titleManager){
		this.titleManager = titleManager;
	}
	
	/**
	 * Without an injected manager, takes it from the default service registry.
	 */
	public TitleHandler(){
		this.titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	public void registerFile(long assetId,long titleId, File file, RESTAuthentication.LoginInfo loginInfo) throws Exception{
		SaveFileRequest saveFileRequest = new SaveFileRequest();
		saveFileRequest.setAssetId(assetId);
		saveFileRequest.setTitleId(titleId);
		saveFileRequest.setFileName(file.getName());
		saveFileRequest.setFileFolderPath(file.getParent());
		// Null when the asset has no original file, or its path is not an existing regular file.
		saveFileRequest.setOriginalFilePath(getOriginalFilePath(titleId, assetId));
		saveFileRequest.setLookupKey("ORIGINAL");
		
		RegisterFileHandler registerFileHandler = new RegisterFileHandler();
		registerFileHandler.registerFile(saveFileRequest, loginInfo);
	}
	
	public String getOriginalFilePath(long titleId, Long assetId) {
		final Title title = this.titleManager.get(titleId);
		Asset asset = null;
		// Any failure here, including a null title or assetId, yields null rather than an
		// exception.
		try {
			asset = title.getAsset(assetId.longValue());
		} catch (final Exception ex) {
			return null;
		}

		if (asset == null) {
			return null;
		}

		String originalFilePath = null;
		// Only the first direct descendant flagged original counts.
		for (final com.sysavio.metadatamanager.model.File file : asset.getDirectDescendantFiles()) {
			if (file.isOriginal()) {
				originalFilePath = file.getURL();
				break;
			}
		}
		
		if(originalFilePath !=null ){
			// The URL is checked as a local filesystem path.
			final File originFile = new File(originalFilePath);
			if (!originFile.isFile()) {
				return null;
			}
		}
		return originalFilePath;
	}
}
