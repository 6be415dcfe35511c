package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * GWT RPC service for alerts, at this path relative to the module base. IListAlertsAsync must
 * mirror its methods.
 */
@RemoteServiceRelativePath("service/watchpoint/IListAlerts")
public interface IListAlerts extends RemoteService {

    /**
     * Attempts to return a list of alerts.
     * @return the list
     * @throws NeptuneException if error occurred
     */
    AlertList getAlerts() throws NeptuneException;

}
