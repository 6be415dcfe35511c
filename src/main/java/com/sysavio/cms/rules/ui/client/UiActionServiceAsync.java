/*
 * Callback form of UiActionService; the list of actions arrives later in the supplied
 * AsyncCallback.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;

import java.util.List;

public interface UiActionServiceAsync {
 
    public void getActions(Packages pkg, AsyncCallback<List<UIAction>> callback);

    
}
