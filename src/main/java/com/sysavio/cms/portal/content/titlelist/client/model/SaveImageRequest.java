/*
 * Carries one image upload to the server as the argument of ImageEditorService.putImageInSession.
 * It holds the image text, the id of the list element and of the list it belongs to, and a
 * metadata field name. Each field has a plain getter and setter with no checks.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

import java.io.Serializable;

public class SaveImageRequest implements Serializable {
    private static final long serialVersionUID = -5244603064657807629L;
    
    private String imageDataBase64;
    private Long assetListElementId;
	private Long assetListId;
    private String metadataFieldName;
    
	public String getImageDataBase64() {return imageDataBase64;}
	public void setImageDataBase64(String imageDataBase64) {this.imageDataBase64 = imageDataBase64;}
	public Long getAssetListElementId() {return assetListElementId;}
	public void setAssetListElementId(Long assetListElementId) {this.assetListElementId = assetListElementId;}
	public Long getAssetListId() {return assetListId;}
	public void setAssetListId(Long assetListId) {this.assetListId = assetListId;}
    public String getMetadataFieldName() {return metadataFieldName;}
    public void setMetadataFieldName(String metadataFieldName) {this.metadataFieldName = metadataFieldName;}
	
}
