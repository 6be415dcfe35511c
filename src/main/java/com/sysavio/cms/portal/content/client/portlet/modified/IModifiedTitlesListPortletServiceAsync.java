/*
 * Asynchronous client twin of IModifiedTitlesListPortletService; its only argument is the callback
 * that receives the ModifiedTitlesData.
 */
package com.sysavio.cms.portal.content.client.portlet.modified;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitlesData;

public interface IModifiedTitlesListPortletServiceAsync {

	public void getData( AsyncCallback<ModifiedTitlesData> callback );
	
}
