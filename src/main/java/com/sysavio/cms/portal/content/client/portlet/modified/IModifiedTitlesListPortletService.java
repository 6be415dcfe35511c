/*
 * Synchronous GWT RPC contract for the modified-titles list portlet. Its single call takes no
 * arguments and returns the records in one ModifiedTitlesData, or throws NeptuneException on
 * failure.
 */
package com.sysavio.cms.portal.content.client.portlet.modified;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitlesData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath( "service/content/portlet/IModifiedTitlesListPortletService" )
public interface IModifiedTitlesListPortletService extends RemoteService {

	public ModifiedTitlesData getData() throws NeptuneException;
	
}
