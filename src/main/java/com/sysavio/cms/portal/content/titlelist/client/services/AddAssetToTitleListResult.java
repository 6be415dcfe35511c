/*
 * Operation result that pairs a spec string with a title list id. It has no message, so getMessage
 * always returns null, and both fields can be changed after construction.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class AddAssetToTitleListResult implements IOperationResult {

	private String spec;
	private long titleListId;
	
	public AddAssetToTitleListResult(String spec, long titleListId) {
		this.spec = spec;
		this.titleListId = titleListId;
	}
	
	@Override
	public String getMessage() {
		return null;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public long getTitleListId() {
		return titleListId;
	}

	public void setTitleListId(long titleListId) {
		this.titleListId = titleListId;
	}

}
