/*
 * Pairs a title id with an asset id; lists of these name the assets to add to or remove from a
 * list through the manager interfaces.
 */
package com.sysavio.cms.contentmgmt.titlelist.entities;

import java.io.Serializable;

public class TitleAssetId implements Serializable{
	private static final long serialVersionUID = 3405940786008160171L;

	private Long titleId;
	private Long assetId;
	
	public TitleAssetId(Long titleId, Long assetId) {
		setTitleId(titleId);
		setAssetId(assetId);
	}
	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}
	public Long getTitleId() {
		return titleId;
	}
	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}
	public Long getAssetId() {
		return assetId;
	}
	
	
}
