/*
 * GWT RPC interface that returns an Integer for each WOState key, with failures on the server
 * surfacing as NeptuneException.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Map;

@RemoteServiceRelativePath("service/watchpoint/IWOStatus")
public interface IWOStatus extends RemoteService {
    
    public Map<WOState, Integer> getStatus() throws NeptuneException;
    
}
