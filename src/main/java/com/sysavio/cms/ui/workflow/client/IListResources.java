package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.ui.workflow.client.model.ActiveResources;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Path relative to the module base URL. It must match the server's servlet mapping for this
 * service.
 */
@RemoteServiceRelativePath("service/watchpoint/IListResources")
public interface IListResources extends RemoteService {
    
    public List<Resource> getResources() throws NeptuneException;
    
    /**
     * Gets the resources details such as name, state and process associated.
     * @return the {@link ActiveResources} instance
     * @throws NeptuneException the neptune exception
     */
    public ActiveResources getActiveResources() throws NeptuneException;
    
}
