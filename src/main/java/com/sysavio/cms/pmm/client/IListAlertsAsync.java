package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Client-side pair of IListAlerts. The alert list or failure arrives in the callback.
 */
public interface IListAlertsAsync {

    /**
     * asynchronous version of {@code IListAlerts.getAlerts} method.
     */
    void getAlerts(AsyncCallback<AlertList> asyncCallback);
    
}
