/*
 * GWT RPC contract that returns geo records and settings in one call. Its path ends in
 * "IListGeoStatus" rather than the interface name, and failures surface as the declared exception.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/watchpoint/IListGeoStatus")
public interface IListGeoRedundancy extends RemoteService {
	GeoRedundancyPortletData getData() throws NeptuneException;
}
