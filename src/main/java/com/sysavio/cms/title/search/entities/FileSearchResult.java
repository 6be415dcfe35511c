/*
 * Pairs a title id with an asset id as one file search match; both are set on construction and can
 * be changed by setters.
 */
package com.sysavio.cms.title.search.entities;

public class FileSearchResult {

	private long titleId;
	private long assetId;
	
	public FileSearchResult(long titleId, long assetId){
		this.titleId = titleId;
		this.assetId = assetId;
	}
	
	public long getTitleId() {
		return titleId;
	}
	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}
	public long getAssetId() {
		return assetId;
	}
	public void setAssetId(long assetId) {
		this.assetId = assetId;
	}
}
