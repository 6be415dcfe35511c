/*
 * GWT RPC contract, served under the relative path service/content/specService, that looks up one
 * table of a specification by specification ID and table ID and returns it as a UiTable, with
 * failures reported as NeptuneException.
 */
package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Service used to retrieve table data of a specification.
 */
@RemoteServiceRelativePath (value="service/content/specService")
public interface SpecificationService extends RemoteService {
    public UiTable getTable(String specId, String tableId) throws NeptuneException;

}
