/*
 * Result of a successful add-to-title-list call, holding the spec and title list ID that
 * gotoResultPage uses to build the view link; getMessage returns null, so no message text is
 * produced.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class AddTitleToTitleListResult implements IOperationResult{
	
    private String spec;
    private long titleListId;
    
    public AddTitleToTitleListResult(String spec, long id) {
    	this.spec =spec;
    	this.titleListId = id;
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
