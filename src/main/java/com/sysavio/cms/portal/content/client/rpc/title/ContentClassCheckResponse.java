/*
 * GWT RPC result holding a success flag and a content class id.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.IsSerializable;

public class ContentClassCheckResponse implements IsSerializable {
	
	private long contentClassId;
	private boolean success;

	public long getContentClassId() { return contentClassId; }
	/**
	 * Accepts a boxed Long so that null can be passed, and stores null as 0; for example,
	 * setContentClassId(null) makes getContentClassId return 0.
	 */
	public void setContentClassId( Long contentClassId ) { this.contentClassId=(contentClassId==null?0:contentClassId); }
	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success ) { this.success=success; }
}
