/*
 * Synchronous GWT RPC contract that returns a UiTable for a given type string. It is served at its
 * path relative to the module and paired with SpecificationServiceAsync.
 */
package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath( "service/content/specService" )
public interface SpecificationService extends RemoteService {
	public UiTable getTable( String type ) throws NeptuneException;
}
