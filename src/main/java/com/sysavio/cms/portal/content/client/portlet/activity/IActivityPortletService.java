/*
 * Synchronous GWT RPC contract for the activity portlet, mapped to its servlet path relative to
 * the module base URL and mirrored by IActivityPortletServiceAsync.
 */
package com.sysavio.cms.portal.content.client.portlet.activity;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/portlet/ActivityPortletService")
public interface IActivityPortletService extends RemoteService {

	/**
	 * recordCount goes to the server unchanged as the number of records asked for.
	 */
	public ActivityPortletData getData( int recordCount ) throws NeptuneException;
	
}
