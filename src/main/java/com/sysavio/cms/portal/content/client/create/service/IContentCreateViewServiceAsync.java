/*
 * Asynchronous twin of IContentCreateViewService, paired with it by GWT through its name. Each
 * method takes the same arguments plus a callback, which gets the result or the failure.
 */
package com.sysavio.cms.portal.content.client.create.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;

public interface IContentCreateViewServiceAsync
{

	public void getContentCreateData(	AsyncCallback<ContentCreateData> callback	);
	
	public void getCategoryContentCreateData(	AsyncCallback<ContentCreateData> callback	);
	public void getContentClassMetadata(	long partnerId, long contentClassId, AsyncCallback<UIContentClassMetadata> callback	);
}
