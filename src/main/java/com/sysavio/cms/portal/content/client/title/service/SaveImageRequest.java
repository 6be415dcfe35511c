/*
 * Serializable carrier for one image save. The client fills in the file name, the data, the ids
 * and the source details. The server fills in derivedImageFilePath before it writes and registers
 * the file.
 */
package com.sysavio.cms.portal.content.client.title.service;

import java.io.Serializable;

public class SaveImageRequest implements Serializable {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -5244603064657807629L;
	
	String imageFileName;
	/**
	 * Expected as a data URL. The server reads the second comma-separated part and fails the save
	 * when there is none.
	 */
	String imageDataBase64;
	String lookupKey;
	String originalFilePath;
	/**
	 * The server replaces any value the client sets here with a path built from the provider,
	 * title and asset ids.
	 */
	String derivedImageFilePath;
	Long titleId;
	Long assetId;
	String providerId;
	String imageFolderPath;

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getImageDataBase64() {
		return imageDataBase64;
	}

	public void setImageDataBase64(String imageDataBase64) {
		this.imageDataBase64 = imageDataBase64;
	}

	public String getLookupKey() {
		return lookupKey;
	}
	
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}
	
	public String getOriginalFilePath() {
		return originalFilePath;
	}
	
	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}
	
	public String getDerivedImageFilePath() {
		return derivedImageFilePath;
	}
	
	public void setDerivedImageFilePath(String derivedImageFilePath) {
		this.derivedImageFilePath = derivedImageFilePath;
	}
	
	public Long getTitleId() {
		return titleId;
	}
	
	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}
	
	public Long getAssetId() {
		return assetId;
	}
	
	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}
	
	public String getProviderId() {
		return providerId;
	}
	
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	

	public String getImageFolderPath() {
		return imageFolderPath;
	}

	public void setImageFolderPath(String imageFolderPath) {
		this.imageFolderPath = imageFolderPath;
	}
}
