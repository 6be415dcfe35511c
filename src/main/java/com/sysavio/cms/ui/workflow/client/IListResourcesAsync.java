package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.ui.workflow.client.model.ActiveResources;

import java.util.List;

/**
 * Async pair of IListResources. Each method must mirror a sync method, with its result moved into
 * the callback.
 */
public interface IListResourcesAsync {
    
    public void getResources(AsyncCallback<List<Resource>> callback);
    
    /**
     * Gets the resources details such as name, state and process associated.
     */
    public void getActiveResources(AsyncCallback<ActiveResources> callback);
    
}
