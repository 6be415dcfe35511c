/*
 * Callback-based client twin of IContentClassProvider that delivers ContentClassInfo
 * asynchronously.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.contentclass;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IContentClassProviderAsync {
	
	public void getContentClassInfo(AsyncCallback<ContentClassInfo> callback);

}
