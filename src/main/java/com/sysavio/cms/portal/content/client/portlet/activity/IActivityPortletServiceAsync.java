/*
 * Asynchronous client twin of IActivityPortletService; the ActivityPortletData result or the
 * failure arrives through the callback.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IActivityPortletServiceAsync {

	public void getData( int recordCount, AsyncCallback<ActivityPortletData> callback );
	
}
