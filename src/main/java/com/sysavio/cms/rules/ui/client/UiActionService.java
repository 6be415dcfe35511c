/*
 * GWT RPC contract returning the UIAction list for a given Packages value, reached from the client
 * through UiActionServiceAsync at the relative path below.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/rules/uiActionService")
public interface UiActionService extends RemoteService{
    
    public List<UIAction> getActions(Packages pkg) throws NeptuneException;

}
