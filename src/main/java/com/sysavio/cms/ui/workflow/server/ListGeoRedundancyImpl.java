/*
 * GWT remote service that serves geo redundancy portlet data by delegating to an
 * IResourceStatusService looked up by its object name. getData does no work of its own and returns
 * whatever getCache returns.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletData;
import com.sysavio.cms.ui.workflow.client.geo.IListGeoRedundancy;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import org.apache.log4j.Logger;

public class ListGeoRedundancyImpl implements IListGeoRedundancy, NeptuneRemoteService {

	private static final Logger logger = Logger.getLogger(ListGeoRedundancyImpl.class);
	
	private IResourceStatusService resourceStatus = null;
	
	public ListGeoRedundancyImpl() {
		// Looked up once per instance under the interface's OBJECT_NAME; any lookup exception
		// escapes the constructor.
		this.resourceStatus = InjectionUtil.injectInstance(IResourceStatusService.OBJECT_NAME, IResourceStatusService.class);
	}
	
	@Override
	public GeoRedundancyPortletData getData() throws NeptuneException {
		return this.resourceStatus.getCache();
	}

	@Override
	public String getRelativePath() {
		return "service/watchpoint/IListGeoStatus";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}
